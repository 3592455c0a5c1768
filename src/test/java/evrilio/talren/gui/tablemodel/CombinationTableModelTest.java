/*
 * Tests the wall combination table models on results made by hand. Combination results,
 * combinations and blocks are dynamic proxies that answer fixed values by method name. Each test
 * first builds a fresh project holding one stage and one situation, and registers it as the
 * current project. It then gives the results to a table model and checks the row count, the column
 * count and chosen cells: values, icon names, labels and the error and empty flags.
 */
package evrilio.talren.gui.tablemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.CombinationType;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.BlockResultBuilder;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.WallLoadTorsor;

/**
 * The rows and columns the wall combination tables give for known results.
 */
class CombinationTableModelTest {

	/**
	 * An object of the interface answering the given values by method name.
	 */
	private static <T> T stub(Class<T> type, Map<String, Object> values) {
		// The handler ignores the arguments and returns the map's value for the method name.
		// Overloads therefore share a value, and an unmapped method answers null, which fails when
		// the return type is primitive.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> values.get(method.getName())));
	}

	private static CombinationResult1 result(int identifier, boolean check, double eb, double elim, double ufReversal) {
		// Every combination stub reports the ultimate limit state and the fundamental type; only
		// its identifier varies.
		ReadOnlyWallCombination combination = stub(ReadOnlyWallCombination.class, Map.of("getIdentifier", identifier,
				"getLimitState", LimitState.ULTIMATE_LIMIT_STATE, "getCombinationType", CombinationType.FUNDAMENTAL));
		// B, the lifting ratio (40) and the sliding ratio (NaN) are the same in every result, so
		// cells drawn from them are known in advance.
		return stub(CombinationResult1.class, Map.of("getCombination", combination, "isCheck", check, "getB", 2.0,
				"getEb", eb, "getElim", elim, "getUfLifting", 40.0, "getUfReversal", ufReversal, "getUfSliding", Double.NaN));
	}

	private static StandardSituation situation() throws Exception {
		StandardProject project = new StandardProject();
		// The new project is made current before the stage and the situation are built on it, so
		// no test sees another test's project.
		ProjectUtils.setProject(project);
		StandardStage stage = new StandardStage(project, "Phase 1");
		project.addStage(stage);
		StandardSituation situation = new StandardSituation(stage, "Situation 1", project.generateNextSerial());
		stage.addSituation(situation);
		return situation;
	}

	@Test
	void allCombinationsGiveOneRowPerResult() throws Exception {
		StandardSituation situation = situation();
		// This result passes (eb 0.1 under elim 0.5, reversal 20); the next fails (eb 0.6 over
		// 0.5, reversal 120), which gives the cross icon and the error flag in row 1.
		situation.getStabilityResultManager().addCombinationResult(result(1, true, 0.1, 0.5, 20));
		situation.getStabilityResultManager().addCombinationResult(result(2, false, 0.6, 0.5, 120));

		AllCombinations1TableModel model = new AllCombinations1TableModel(situation);
		assertEquals(2, model.getRowCount());
		assertEquals(6, model.getColumnCount());

		IconedInteger identifier = (IconedInteger) model.getValueAt(1, 0);
		assertEquals(2, identifier.getValue());
		assertEquals("delete_cross_icon.png", identifier.getImageName());
		assertEquals("activation_icon.png", ((IconedInteger) model.getValueAt(0, 0)).getImageName());
		assertEquals(LimitState.ULTIMATE_LIMIT_STATE.toString(), model.getValueAt(0, 1));
		// Column 3 shows the lifting ratio of 40, column 4 is flagged for the failing result's
		// reversal of 120, and column 5 is empty because the sliding ratio is NaN.
		assertEquals(40.0, ((IconedPercentage) model.getValueAt(0, 3)).getValue());
		assertEquals(true, ((IconedPercentage) model.getValueAt(1, 4)).isError());
		assertEquals(true, ((IconedPercentage) model.getValueAt(0, 5)).isEmpty());
	}

	/**
	 * The summary of the blocks (identifier 0) shows the block rows in the shorter "max" layout,
	 * the description in column 7.
	 */
	@Test
	void actionsOfTheBlockSummaryGiveTheirRows() throws Exception {
		StandardSituation situation = situation();
		BlockResult block = stub(BlockResult.class, Map.of("getIdentifier", 1, "getTcumHk", Double.NaN,
				"getBlockTorsors", new SmartList<WallLoadTorsor>(), "isRsoilPresent", false, "getWblockHk", 50.0));
		// The summary is built from a single block with no torsors, a NaN cumulative value and a
		// block weight of 50.
		BlockResult summary = BlockResultBuilder.getSummaryBlockResult(new SmartList<>(new BlockResult[] { block }));

		AllActions4TableModel model = new AllActions4TableModel(situation, () -> summary);
		assertEquals(8, model.getColumnCount());
		assertEquals(3, model.getRowCount());
		assertEquals(Resource.getLabel("poids_bloc"), model.getValueAt(0, 7));
	}

	/**
	 * The overturning table: four values, then the check of the eccentricity against its limit.
	 */
	@Test
	void combinationResultLinesGiveValuesAndTheirCheck() throws Exception {
		StandardSituation situation = situation();
		CombinationResult7TableModel passing = new CombinationResult7TableModel(situation, result(1, true, 0.1, 0.5, 20));
		assertEquals(5, passing.getRowCount());
		assertEquals(4, passing.getColumnCount());
		// Row 3 holds the reversal ratio of 20, formatted with two decimals, with "%" as its unit.
		assertEquals(GUIFactory.DECIMAL_FORMATTER_00.format(20), passing.getValueAt(3, 1));
		assertEquals("%", passing.getValueAt(3, 2));
		assertEquals("activation_icon.png", passing.getValueAt(4, 0));

		CombinationResult7TableModel failing = new CombinationResult7TableModel(situation, result(1, false, 0.6, 0.5, 120));
		assertEquals("delete_cross_icon.png", failing.getValueAt(4, 0));
		// A failing check shows the cross icon with empty text beside it.
		assertEquals("", failing.getValueAt(4, 1));
	}
}
