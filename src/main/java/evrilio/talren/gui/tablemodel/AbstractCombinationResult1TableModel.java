package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;

/**
 * Detailed results of one combination of the wall's external stability (bearing, uplift,
 * overturning, sliding): the subclasses choose the lines.
 */
public abstract class AbstractCombinationResult1TableModel extends AbstractCombinationResultTableModel {

	protected final CombinationResult1 combinationResult;

	/**
	 * Fills the table through {@link #supplyLines()}, once the fields are set.
	 */
	protected AbstractCombinationResult1TableModel(final Situation situation, final CombinationResult1 combinationResult) {
		super(situation);
		this.combinationResult = combinationResult;
		// This runs after combinationResult is set, so supplyLines can use it. Fields declared in
		// a subclass are still unset at this point.
		supplyLines();
	}

	/**
	 * Adds the lines of the table to {@link #lines}; called once, by the constructor.
	 */
	protected abstract void supplyLines();
}
