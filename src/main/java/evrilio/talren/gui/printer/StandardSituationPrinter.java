/*
 * Turns one StandardSituation into printable report sections. getPrintItem picks a section from
 * the requested SituationPrintType and the situation's analysis settings. Each private builder
 * then appends title, text, table and picture blocks to a list in print order. Every builder keeps
 * a running totalHeight that starts at Page.TITLE_HEIGHT, so each table can be split using the
 * lines still free on the current portrait page; the finished list goes to
 * PageUtils.layoutDataPageBlocks inside a typed PrintItem. Charts and the combination panel are
 * painted off-screen on the Swing event thread through invokeAndWait, and static helpers at the
 * end build the variability-study labels.
 */
package evrilio.talren.gui.printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.DefaultXYDataset;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.CoefficientSource;
import evrilio.talren.business.CombinationSource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.FictitiousPlaneType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.NFP94281;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.SafetyFactorSetCombination;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.SituationNature;
import evrilio.talren.business.SituationPrintType;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.SubsoilInterfaceType;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.BalanceType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.BlockResultBuilder;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.PictureBlock;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.EarthPressureResultsPrintItem;
import evrilio.talren.gui.print.printitem.FailureSurfaceResultsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.ReinforcementResultsPrintItem;
import evrilio.talren.gui.print.printitem.SliceResultsPrintItem;
import evrilio.talren.gui.print.printitem.VariabilityResultsPrintItem;
import evrilio.talren.gui.print.printitem.WallResultsPrintItem;
import evrilio.talren.gui.propertypanel.CombinationPanel;
import evrilio.talren.gui.propertypanel.FailureProbabilityPlot;
import evrilio.talren.gui.propertypanel.Level4VariabilityResultPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.SliceResultTableModel;
import evrilio.talren.gui.propertypanel.SurfaceNumberComboBoxRenderer;
import evrilio.talren.gui.tablemodel.ActionTableModel;
import evrilio.talren.gui.tablemodel.AllActions2TableModel;
import evrilio.talren.gui.tablemodel.AllActions4TableModel;
import evrilio.talren.gui.tablemodel.AllCombinations1TableModel;
import evrilio.talren.gui.tablemodel.AllCombinations3TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult10TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult11TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult12TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult13TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult14TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult15TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult16TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult17TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult1TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult2TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult3TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult4TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult5TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult6TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult7TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult8TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult9TableModel;
import evrilio.talren.gui.tablemodel.EarthPressureManualDiagramTableModel;
import evrilio.talren.gui.tablemodel.EarthPressureRangeTableModel;
import evrilio.talren.gui.tablemodel.EarthPressureResult1TableModel;
import evrilio.talren.gui.tablemodel.EarthPressureResult2TableModel;
import evrilio.talren.gui.tablemodel.EarthPressureSoilTableModel;
import evrilio.talren.gui.tablemodel.ExternalActionCoefficientTableModel;
import evrilio.talren.gui.tablemodel.LocalActionCoefficientTableModel;
import evrilio.talren.gui.tablemodel.NailHeadStressTableModel;
import evrilio.talren.gui.tablemodel.NonPerturbationCircularSurfaceTableModel;
import evrilio.talren.gui.tablemodel.NonPerturbationPolygonalSurfaceTableModel;
import evrilio.talren.gui.tablemodel.PerturbationCircularSurfaceTableModel;
import evrilio.talren.gui.tablemodel.PerturbationPolygonalSurfaceTableModel;
import evrilio.talren.gui.tablemodel.PolygonalSurfaceTableModel;
import evrilio.talren.gui.tablemodel.ReinforcementResultTableModel;
import evrilio.talren.gui.tablemodel.SafetyFactorSetTableModel;
import evrilio.talren.gui.tablemodel.WallBaseSoilLayerTableModel;
import evrilio.talren.gui.tablemodel.WallEarthPressureDiagramTableModel;
import evrilio.talren.gui.tablemodel.YieldDesignLogarithmicSurfaceTableModel;

/**
 * Printer for printing standard situations.<br>
 */
public class StandardSituationPrinter extends AbstractPrinter<StandardSituation, SituationPrintType> {

	/**
	 * Constructor.
	 * 
	 * @param printable the printable that will be printed by the printer
	 */
	public StandardSituationPrinter(StandardSituation printable){
		// Hands the situation to AbstractPrinter, which exposes it as the printable field that
		// every builder here reads. This class keeps no fields of its own, so each call to
		// getPrintItem reads the situation's current state rather than a snapshot taken at
		// construction.
		super(printable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PrintItem getPrintItem(SituationPrintType argument){
		// Maps the requested print type to a builder only when the situation can produce that
		// section; otherwise it returns null, so callers must treat null as an unavailable
		// section. DATA is always built. WALL_RESULTS requires a wall calculation, and every other
		// result type requires that it is not one. Surface, reinforcement and slice results also
		// exclude EARTH_PRESSURE analysis, and slice results further need a slice method.
		// EARTH_PRESSURE_RESULTS and VARIABILITY_RESULTS each require their own analysis. For
		// example, RESULTS_BY_FAILURE_SURFACE under VARIABILITY analysis is still built, because
		// only EARTH_PRESSURE is excluded.
		if (argument == SituationPrintType.DATA) return getDataPrintItem();
		else if (argument == SituationPrintType.RESULTS_BY_FAILURE_SURFACE && printable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE && !printable.getWallStabilityCalculationType().isWallCalculation()) return getResultsByFailureSurfacePrintItem();
		else if (argument == SituationPrintType.RESULTS_BY_REINFORCEMENTS && printable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE && !printable.getWallStabilityCalculationType().isWallCalculation()) return getResultsByReinforcementsPrintItem();
		else if (argument == SituationPrintType.RESULTS_BY_SLICE && printable.getCalculationMethod().isSliceMethod() && printable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE && !printable.getWallStabilityCalculationType().isWallCalculation()) return getResultsBySlicePrintItem();
		else if (argument == SituationPrintType.EARTH_PRESSURE_RESULTS && printable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE && !printable.getWallStabilityCalculationType().isWallCalculation()) return getEarthPressureResultsPrintItem();
		else if (argument == SituationPrintType.VARIABILITY_RESULTS && printable.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY && !printable.getWallStabilityCalculationType().isWallCalculation()) return getVariabilityResultsPrintItem();
		else if (argument == SituationPrintType.WALL_RESULTS && printable.getWallStabilityCalculationType().isWallCalculation()) return getWallResultsPrintItem();
		else return null;
	}

	/**
	 * Returns the print item for data.
	 * 
	 * @return the print item for data
	 */
	private PrintItem getDataPrintItem(){
		// Blocks are collected in the order they will appear on paper. They are only split into
		// pages by PageUtils.layoutDataPageBlocks at the end, so reordering the add calls reorders
		// the printed sheet.
		List2<Block> blocks = new SmartList();
		// totalHeight tracks how far down the current portrait page the content has reached,
		// starting below the page title. In this class it is only read to compute spaceLeft for
		// the next table, so every block must still be counted through incrementTotalHeight to
		// keep later tables sized correctly.
		int totalHeight = Page.TITLE_HEIGHT;
		TextBlock textBlock;
		TableBlock[] tableBlocks;
		// The wall data sheet is printed only when the project's stability type is
		// WALL_CALCULATION and this situation's wall stability type is also a wall calculation.
		// Any other combination, including a wall project whose situation is not a wall
		// calculation, falls through to the general sheet in the else branch.
		if (printable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && printable.getWallStabilityCalculationType().isWallCalculation()){
			textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
			blocks.add(textBlock);
			// incrementTotalHeight receives the block height and the usable portrait height, so
			// the running total follows the page flow. Skipping this call after an add would make
			// the next table believe it has more room than it really has.
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("nom_de_la_situation", printable.getName());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("option_calcul", printable.getWallStabilityCalculationType().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("nature_situation", printable.getSituationNature().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// The selected wall is optional. With none, the wall name line is skipped here and the
			// base determination lines further down are skipped as well.
			if (printable.getSelectedWall() != null){
				textBlock = new TextBlock("mur_situation", printable.getSelectedWall().getName());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// With no safety factor set, the line shows the pas_de_ponderation label instead of a
			// set name, and the partial coefficient table just below is omitted.
			textBlock = new TextBlock("ponderation_pour_situation", printable.getSafetyFactorSet() == null ? Resource.getLabel("pas_de_ponderation") : printable.getSafetyFactorSet().getName());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			if (printable.getSafetyFactorSet() != null){
				// spaceLeft is the height still free on the current page. Dividing by
				// Page.HEIGHT_PER_LINE with integer division gives whole lines: a remainder of 95
				// with 20 per line gives 4 lines, not 4.75. truncateTableBlocks gets that count
				// plus the portrait row cap and may return several blocks. Each block is added and
				// counted so that later tables start from the right position.
				int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				tableBlocks = TableBlock.truncateTableBlocks("detail_coefficients_partiels", new SafetyFactorSetTableModel(printable.getSafetyFactorSet()), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
			// The Rd determination mode and its effective value always appear together, in this
			// order, in both the wall and the general sheets.
			textBlock = new TextBlock("determination_rd", printable.getGammaRdDeterminationType().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// The printed Rd is computed by the determination type from the whole situation, not
			// read from a stored field. It therefore reflects whatever getEffectiveGammaRd derives
			// for the current settings.
			textBlock = new TextBlock("rd", Double.toString(printable.getGammaRdDeterminationType().getEffectiveGammaRd(printable)));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("gestion_xf", printable.getXFSearchType().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// In the wall sheet the imposed XF is printed whatever the XF search type is. The
			// general sheet prints it only for a yield-design situation whose XF search is not
			// automatic.
			textBlock = new TextBlock("xf_impose", PropertyPanelUtils.formatSafetyCoefficient(printable.getXF()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// Seismic coefficients appear here only for the SEISMIC situation nature and use the
			// three-decimal formatter. The general sheet instead prints them whenever seismic
			// characteristics are defined.
			if (printable.getSituationNature() == SituationNature.SEISMIC){
				textBlock = new TextBlock("kh", GUIFactory.DECIMAL_FORMATTER_000.format(printable.getAhgCoefficient()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("kv", GUIFactory.DECIMAL_FORMATTER_000.format(printable.getAvgCoefficient()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// This spaceLeft lives at branch scope and is reassigned before every later table in
			// the wall sheet. Each table must start from the height reached after the blocks added
			// before it.
			int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			// The action definition table is always printed in the wall sheet, after the optional
			// seismic lines. It receives a supplier returning this situation, and it is split
			// against the free space like every other table.
			tableBlocks = TableBlock.truncateTableBlocks("definition_actions", new ActionTableModel(() -> printable, true), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
			for (Block block : tableBlocks){
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// Section titles are blocks too, so a title's height is counted before the lines it
			// introduces. The active pressure section opens here and is followed by the passive
			// pressure, subsoil, combination and safety sections, in that order.
			TitleBlock titleBlock = new TitleBlock("poussee", true, 10);
			blocks.add(titleBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("mode_definition", printable.getWallActiveEarthPressureDeterminationType().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// DIRECT_CALCULATION prints the cohesion, fictitious plane, interface ratio and step
			// settings. GUIDED_MANUAL_ENTRY prints the plane and step, followed by manual diagram
			// tables. Any other determination type prints nothing beyond the mode line.
			if (printable.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION){
				textBlock = new TextBlock("neutraliser_cohesion_poussee", printable.isWallActiveEarthPressureCohesionNeutralized() ? Resource.getLabel("oui") : Resource.getLabel("non"));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("type_plan_fictif", printable.getWallActiveEarthPressureFictitiousPlaneType().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// The plane angle line is printed only for an INCLINED fictitious plane and is
				// skipped for every other plane type.
				if (printable.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED){
					textBlock = new TextBlock("angle_theta_norme", Double.toString(printable.getWallActiveEarthPressurePlaneAngle()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				textBlock = new TextBlock("rapport_delta_phi_poussee_ss", Double.toString(printable.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("rapport_delta_phi_poussee_sm", Double.toString(printable.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("pas_maximal_mur", Double.toString(printable.getWallActiveEarthPressureMaximalStep()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			} else if (printable.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY){
				// The guided entry repeats the fictitious plane lines of the direct branch but has
				// no cohesion or interface ratio lines.
				textBlock = new TextBlock("type_plan_fictif", printable.getWallActiveEarthPressureFictitiousPlaneType().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				if (printable.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED){
					textBlock = new TextBlock("angle_theta_norme", Double.toString(printable.getWallActiveEarthPressurePlaneAngle()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				textBlock = new TextBlock("pas_maximal_mur", Double.toString(printable.getWallActiveEarthPressureMaximalStep()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				// The first manual diagram table is always the built-in upstream earth pressure
				// action. Its title joins two resolved labels with a comma, and the per-action
				// tables follow it.
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("definition_diagramme_pression") + ", " + Resource.getLabel("poussee_sol_amont"), new EarthPressureManualDiagramTableModel(() -> printable, () -> WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION, EarthPressureType.ACTIVE_EARTH_PRESSURE), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Keeps the wall actions whose load is active in this stage. An ungrouped compiled
				// load carrying the action's load signature decides directly; otherwise a load
				// group with that signature decides; an action matching neither is dropped.
				// Disabled actions and actions not located upstream are then removed, and the rest
				// are sorted by identifier so the tables print in a stable order. For example, an
				// enabled action tied to a group that the stage disables is excluded.
				for (WallAction action : printable.getWallActions().stream().filter(action -> {
					// Only loads without a group are matched here. A signature that belongs to a
					// grouped load is resolved through the group lookup just below, by group
					// signature.
					CompiledLoad load = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
					if (load != null) return printable.getStage().isLoadEnabled(load.getSignature());
					else {
						ReadOnlyLoadGroup group = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
						if (group != null) return printable.getStage().isLoadEnabled(group.getSignature());
						else return false;
					}
				}).filter(ReadOnlyWallAction::isEnabled).filter(action -> {
					// WallRelativeLocationCalculator runs once per action to decide its side. An
					// action reported as neither upstream nor downstream appears in neither the
					// active list nor the passive list.
					WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
					return location.isUpstream();
				}).sorted(WallActionUtils.IDENTIFIER_COMPARATOR).toArray(WallAction[]::new)){
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// The lambda captures the loop variable, which is effectively final in each
					// pass, so each table model is bound to its own action. The title is the
					// resolved labels followed by the action identifier.
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("definition_diagramme_pression") + ", " + Resource.getLabel("action2") + " " + action.getIdentifier(), new EarthPressureManualDiagramTableModel(() -> printable, () -> action, EarthPressureType.ACTIVE_EARTH_PRESSURE), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
			}
			// The passive pressure section follows. When passive pressure is disabled, only the
			// yes/no line is printed and all determination lines and tables are skipped.
			titleBlock = new TitleBlock("butee", true, 10);
			blocks.add(titleBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// The switch is printed as the resolved oui or non label, the same convention used for
			// every boolean line in this class.
			textBlock = new TextBlock("autoriser_prise_compte_butee", printable.isWallPassiveEarthPressureEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			if (printable.isWallPassiveEarthPressureEnabled()){
				textBlock = new TextBlock("mode_definition", printable.getWallPassiveEarthPressureDeterminationType().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// Unlike the active side, the passive direct calculation prints no fictitious
				// plane lines, and the passive guided entry prints only the step before its
				// tables.
				if (printable.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION){
					textBlock = new TextBlock("neutraliser_cohesion_butee", printable.isWallPassiveEarthPressureCohesionNeutralized() ? Resource.getLabel("oui") : Resource.getLabel("non"));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("rapport_delta_phi_poussee_ss", Double.toString(printable.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("rapport_delta_phi_poussee_sm", Double.toString(printable.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("pas_maximal_mur", Double.toString(printable.getWallPassiveEarthPressureMaximalStep()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				} else if (printable.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY){
					textBlock = new TextBlock("pas_maximal_mur", Double.toString(printable.getWallPassiveEarthPressureMaximalStep()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// Mirrors the active guided entry: the built-in downstream action comes first,
					// then the enabled actions located downstream, all with PASSIVE_EARTH_PRESSURE
					// diagrams.
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("definition_diagramme_pression") + ", " + Resource.getLabel("butee_sol_aval"), new EarthPressureManualDiagramTableModel(() -> printable, () -> WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION, EarthPressureType.PASSIVE_EARTH_PRESSURE), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// Uses the same load activation test as the upstream list, but keeps actions
					// whose computed location is downstream.
					for (WallAction action : printable.getWallActions().stream().filter(action -> {
						CompiledLoad load = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
						if (load != null) return printable.getStage().isLoadEnabled(load.getSignature());
						else {
							ReadOnlyLoadGroup group = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
							if (group != null) return printable.getStage().isLoadEnabled(group.getSignature());
							else return false;
						}
					}).filter(ReadOnlyWallAction::isEnabled).filter(action -> {
						WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
						return location.isDownstream();
					}).sorted(WallActionUtils.IDENTIFIER_COMPARATOR).toArray(WallAction[]::new)){
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("definition_diagramme_pression") + ", " + Resource.getLabel("action2") + " " + action.getIdentifier(), new EarthPressureManualDiagramTableModel(() -> printable, () -> action, EarthPressureType.PASSIVE_EARTH_PRESSURE), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
				}
			}
			// The subsoil section starts with the dimensioning method. The method then decides
			// whether the behavior type comes from the situation, whether the effective base
			// stress is printed and whether a shear soil layer is named.
			textBlock = new TextBlock("methode_dimensionnement", printable.getWallSubsoilDimensioningMethod().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			if (printable.getSelectedWall() != null){
				// getWallInfoForWall is looked up again for each line. The manual base points are
				// printed only when that wall's base determination is MANUAL_BASE.
				textBlock = new TextBlock("determination_base", printable.getWallInfoForWall(printable.getSelectedWall()).getBaseDeterminationType().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				if (printable.getWallInfoForWall(printable.getSelectedWall()).getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE){
					textBlock = new TextBlock("point_base_1_y_tip", Double.toString(printable.getWallInfoForWall(printable.getSelectedWall()).getBasePoint1Y()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("point_base_2_y_tip", Double.toString(printable.getWallInfoForWall(printable.getSelectedWall()).getBasePoint2Y()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
			textBlock = new TextBlock("categorie_sol", printable.getWallSubsoilCategory().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// For methods based on instrumentation, the stored behavior type is shown. Otherwise
			// the default shear behavior derived from the situation is shown, so the printed value
			// can differ from the stored one.
			textBlock = new TextBlock("type_comportement", (printable.getWallSubsoilDimensioningMethod().isFromInstrumentation() ? printable.getWallSubsoilBehaviorType() : SubsoilBehaviorType.getShearDefaultSubsoilBehaviorType(printable)).toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("type_interface", printable.getWallSubsoilInterfaceType().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// A RUBBING interface prints its cohesion, and every other interface type prints an
			// angle instead. The two lines are never printed together.
			if (printable.getWallSubsoilInterfaceType() == SubsoilInterfaceType.RUBBING){
				textBlock = new TextBlock("cohesion_interface_tip", Double.toString(printable.getWallSubsoilInterfaceCohesion()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			} else {
				textBlock = new TextBlock("angle_interface_tip", Double.toString(printable.getWallSubsoilInterfaceAngle()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// Slope, distance and base soil weight are always printed in the wall sheet, as raw
			// Double.toString values rather than through a formatter.
			textBlock = new TextBlock("pente_talus_tip", Double.toString(printable.getWallDownstreamSlope()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("distance_talus_tip", Double.toString(printable.getWallDownstreamDistance()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("poids_terres_base_mur_tip", Double.toString(printable.getWallBaseSoilWeight()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// The effective base stress is printed only for FROM_DRAINED_SHEAR_PROPERTIES. The
			// shear layer line below applies to every method for which isFromShearProperties is
			// true.
			if (printable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES){
				textBlock = new TextBlock("contrainte_effective_base_mur_tip", Double.toString(printable.getWallBaseEffectiveConstraint()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			if (printable.getWallSubsoilDimensioningMethod().isFromShearProperties()){
				// In this case the selected shear layer's name is read without a null check, so a
				// layer must be selected whenever the method is based on shear properties.
				textBlock = new TextBlock("couche_servant_calcul", printable.getWallSelectedShearSoilLayer().getName());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// The table of soils under the wall base is printed for every wall situation, after
			// all the subsoil lines.
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("definition_sols_sous_base_mur"), new WallBaseSoilLayerTableModel(() -> printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
			for (Block block : tableBlocks){
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			textBlock = new TextBlock("source_combinaisons", printable.getWallCombinationSource().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// The combination 102 request flag is printed only for the FROM_STANDARD source.
			if (printable.getWallCombinationSource() == CombinationSource.FROM_STANDARD){
				textBlock = new TextBlock("considerer_combinaison_102", printable.isWallCombination102Requested() ? Resource.getLabel("oui") : Resource.getLabel("non"));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// The combination panel is built and painted on the Swing event thread through
			// invokeAndWait, which blocks the calling thread until the image is ready. This method
			// must therefore not run on the event thread itself, where invokeAndWait throws an
			// Error. The AtomicReference carries the image out of the lambda, because a captured
			// local variable cannot be reassigned inside it.
			if (printable.getWallCombinationSource() == CombinationSource.BASED_ON_SAFETY_FACTOR_SET){
				AtomicReference<Image> imageReference = new AtomicReference<Image>();
				try {
					SwingUtilities.invokeAndWait(() -> {
						JPanel panel = new JPanel(new GridBagLayout());
						// For a safety-factor-set source, the panel shows one
						// SafetyFactorSetCombination built from this situation, or an empty list
						// when no set is chosen. The last argument tells the panel whether the
						// calculation type is INTERNAL_CALCULATION.
						CombinationPanel.constructCombinationPanel(panel, printable.getWallActions(), printable.getStage().getProject().getCompiledLoads(), load -> printable.getStage().isLoadEnabled(load), printable.getSafetyFactorSet() == null ? new SmartList(0) : new SmartList().add2(new SafetyFactorSetCombination(printable)), printable.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION);
						// The panel is never shown in a window, so its size is set by hand and
						// doLayout places its children before painting. Left at zero size, the
						// panel would make the BufferedImage constructor below throw for a zero
						// width or height.
						panel.setSize(1500, 500);
						panel.doLayout();
						// A premultiplied ABGR buffer starts fully transparent. It is filled white
						// before painting so that areas the panel leaves unpainted print as white.
						BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
						Graphics2D g2d = image.createGraphics();
						g2d.setColor(Color.WHITE);
						g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
						panel.paint(g2d);
						g2d.dispose();
						imageReference.set(image);
					});
				} catch (InterruptedException | InvocationTargetException e){}
				if (imageReference.get() != null){
					PictureBlock pictureBlock = new PictureBlock(Resource.getLabel("combinaisons"), imageReference.get());
					// The picture is scaled with 700 and the full portrait page height as setScale
					// arguments, and its resulting height is then counted like any other block.
					pictureBlock.setScale(700, Page.TOTAL_HEIGHT_PORTRAIT);
					blocks.add(pictureBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, pictureBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			} else if (printable.getWallCombinationSource() == CombinationSource.FROM_STANDARD){
				AtomicReference<Image> imageReference = new AtomicReference<Image>();
				try {
					SwingUtilities.invokeAndWait(() -> {
						JPanel panel = new JPanel(new GridBagLayout());
						// For FROM_STANDARD, the panel shows the situation's stored wall
						// combinations instead of a single safety-factor-set combination.
						CombinationPanel.constructCombinationPanel(panel, printable.getWallActions(), printable.getStage().getProject().getCompiledLoads(), load -> printable.getStage().isLoadEnabled(load), printable.getWallCombinations(), printable.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION);
						panel.setSize(1500, 500);
						panel.doLayout();
						BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
						Graphics2D g2d = image.createGraphics();
						g2d.setColor(Color.WHITE);
						g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
						panel.paint(g2d);
						g2d.dispose();
						imageReference.set(image);
					});
				} catch (InterruptedException | InvocationTargetException e){}
				if (imageReference.get() != null){
					PictureBlock pictureBlock = new PictureBlock(Resource.getLabel("combinaisons"), imageReference.get());
					pictureBlock.setScale(700, Page.TOTAL_HEIGHT_PORTRAIT);
					blocks.add(pictureBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, pictureBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Only the FROM_STANDARD source prints the three coefficient tables: local action
				// coefficients first, then external actions split into PERMANENT and VARIABLE
				// nature.
				titleBlock = new TitleBlock("sol_eau_mur", true, 10);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("charges_nature_permanente"), new LocalActionCoefficientTableModel(() -> printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				titleBlock = new TitleBlock("actions_exterieures", true, 10);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				// The predicate selects which external actions each table lists. The third
				// argument is false for the permanent table and true for the variable one, and is
				// passed through as given.
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("charges_nature_permanente"), new ExternalActionCoefficientTableModel(() -> printable, action -> action.getActionNature() == ActionNature.PERMANENT, false), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("charges_nature_variable"), new ExternalActionCoefficientTableModel(() -> printable, action -> action.getActionNature() == ActionNature.VARIABLE, true), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
			titleBlock = new TitleBlock("securite", true, 10);
			blocks.add(titleBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// The safety section closes the wall sheet. Exactly one of the three coefficient
			// branches runs, and the last one catches every source other than FROM_STANDARD and
			// UNIT.
			textBlock = new TextBlock("source_coefficients", printable.getWallCoefficientSource().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// FROM_STANDARD takes the resistance factors from NFP94281, using the dimensioning
			// method, situation nature and sensible-wall flag. The three gamma_rv_els lines print
			// the fixed value 2.3 rather than a value from NFP94281.
			if (printable.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD){
				textBlock = new TextBlock("mur_porteur_sensible", printable.isSensibleWall() ? Resource.getLabel("oui") : Resource.getLabel("non"));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rdv", Double.toString(NFP94281.getStandardGammaRdv(printable.getWallSubsoilDimensioningMethod(), printable.isSensibleWall())));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// The three gamma_rv_elu lines always evaluate the standard for
				// LONG_OR_SHORT_TERM, ACCIDENTAL and SEISMIC, whatever this situation's own nature
				// is. gamma_rh instead uses the situation's own nature.
				textBlock = new TextBlock("gamma_rv_elu_fond", Double.toString(NFP94281.getStandardGammaRvElu(SituationNature.LONG_OR_SHORT_TERM, printable.isSensibleWall())));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_acc", Double.toString(NFP94281.getStandardGammaRvElu(SituationNature.ACCIDENTAL, printable.isSensibleWall())));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_sism", Double.toString(NFP94281.getStandardGammaRvElu(SituationNature.SEISMIC, printable.isSensibleWall())));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_qp", Double.toString(2.3D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_carac", Double.toString(2.3D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_freq", Double.toString(2.3D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rh", Double.toString(NFP94281.getStandardGammaRh(printable.getSituationNature(), printable.isSensibleWall())));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rdh", Double.toString(NFP94281.getStandardGammaRdh(printable.isSensibleWall())));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			} else if (printable.getWallCoefficientSource() == CoefficientSource.UNIT){
				textBlock = new TextBlock("gamma_rdv", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_fond", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_acc", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_sism", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_qp", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_carac", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_freq", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rh", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rdh", Double.toString(1D));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			} else {
				textBlock = new TextBlock("gamma_rdv", Double.toString(printable.getWallGammaRdv()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_fond", Double.toString(printable.getWallGammaRvEluFond()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_acc", Double.toString(printable.getWallGammaRvEluAcc()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_elu_sism", Double.toString(printable.getWallGammaRvEluSism()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_qp", Double.toString(printable.getWallGammaRvElsQp()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_carac", Double.toString(printable.getWallGammaRvElsCarac()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rv_els_freq", Double.toString(printable.getWallGammaRvElsFreq()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rh", Double.toString(printable.getWallGammaRh()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("gamma_rdh", Double.toString(printable.getWallGammaRdh()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		} else {
			// The general sheet opens with the same stage, situation and calculation option lines
			// as the wall sheet.
			textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("nom_de_la_situation", printable.getName());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			textBlock = new TextBlock("option_calcul", printable.getWallStabilityCalculationType().toString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			boolean wallCalculation = this.printable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && this.printable.getWallStabilityCalculationType().isWallCalculation();
			if (!wallCalculation){
				// The parametrical analysis type decides which of the variability, nail head
				// stress, XQ and earth pressure groups follow. They are separate if statements on
				// one value, so at most one of them matches.
				textBlock = new TextBlock("type_analyse_parametrique", printable.getParametricalAnalysis().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				if (printable.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY){
					textBlock = new TextBlock("type_etude", printable.getStudyType().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					// Sensibility studies also print their subtype. Each variable parameter then
					// gets a titled group of six lines: element type and name, parameter name,
					// initial mean with unit, variation coefficient and law type.
					if (printable.getStudyType() == StudyType.SENSIBILITY_STUDY){
						textBlock = new TextBlock("type_etude_sensibilite", printable.getSensibilityStudyType().toString());
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// Each variable parameter starts its own title block, so a study with three
					// parameters adds three titles and eighteen text lines to the running height.
					for (VariableParameter variableParameter : printable.getVariableParameters()){
						TitleBlock titleBlock = new TitleBlock("parametre_variable", true, 10);
						blocks.add(titleBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("type_element_concerne", variableParameter.getVariabilityProvider().getClassName());
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("nom_element_concerne", variableParameter.getVariabilityProvider().getName());
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						// The descriptor needs the variability provider to produce both the name
						// and the unit, so the same provider is passed to getName and to getUnit.
						textBlock = new TextBlock("designation_parametre", Tools.convertToPretty(variableParameter.getDescriptor2().getName(variableParameter.getVariabilityProvider())));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("valeur_parametre", Tools.formatValue(variableParameter.getInitialMean(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " " + variableParameter.getDescriptor2().getUnit(variableParameter.getVariabilityProvider()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("coefficient_variation", Tools.formatValue(variableParameter.getVariationCoefficient(), GUIFactory.DECIMAL_FORMATTER_000));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("type_loi", variableParameter.getLawType().toString());
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
				if (printable.getParametricalAnalysis() == ParametricalAnalysis.NAIL_HEAD_STRESS){
					int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// The nail head stress table is built from the situation alone and is followed
					// by the reference situation line.
					tableBlocks = TableBlock.truncateTableBlocks("tableau_efforts_tete_clous", new NailHeadStressTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// A missing reference situation prints "-" instead of reading a name from
					// null.
					textBlock = new TextBlock("situation_reference", printable.getReferenceSituation() == null ? "-" : printable.getReferenceSituation().getName());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Lists the loads selected for XQ in project order. A grouped load is tested
				// through its group's signature and an ungrouped load through its own, so every
				// load of a selected group is listed by its own name. The line is omitted when
				// nothing is selected.
				if (printable.getParametricalAnalysis() == ParametricalAnalysis.XQ){
					String string = "";
					Sequence<CompiledLoad> sequence = printable.getStage().getProject().getCompiledLoads(CompiledLoad.class);
					for (int i = 0; i < sequence.size(); i++){
						// The else pairs with the inner isEmpty test, so the first selected name
						// is copied as is and each later name is prefixed with §. For example,
						// selecting A and C out of A, B and C gives A§C.
						if (printable.isLoadEnabledForXQ(sequence.get(i).getGroup() == null ? sequence.get(i).getSignature() : sequence.get(i).getGroup().getSignature())) if (string.isEmpty()) string = string.concat(sequence.get(i).getName());
						else string = string.concat("§" + sequence.get(i).getName());
					}
					if (!string.isEmpty()){
						textBlock = new TextBlock("charges_selectionnees_xq", string);
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
				// Earth pressure analysis prints the search type, the search interval table and
				// the crossed layers table. It then prints one parameter set, chosen by
				// getEarthPressureType.
				if (printable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE){
					textBlock = new TextBlock("type_recherche", printable.getEarthPressureType().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// Each of the two tables is split against the space left after the blocks that
					// precede it.
					tableBlocks = TableBlock.truncateTableBlocks("definition_intervalle_recherche", new EarthPressureRangeTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks("caracteristiques_couches_traversees", new EarthPressureSoilTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// Both the label key and the value switch on the earth pressure type. Any type
					// other than ACTIVE_EARTH_PRESSURE uses the passive key and the passive
					// getter.
					textBlock = new TextBlock(printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? "ratio_xmax_zbase_pa" : "ratio_xmax_zbase_pb", Double.toString(printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureGeometricalRatio() : printable.getPassiveEarthPressureGeometricalRatio()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock(printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? "pas_calcul_poussee" : "pas_calcul_butee", Double.toString(printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureOutputIntervalCalculationStep() : printable.getPassiveEarthPressureOutputIntervalCalculationStep()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("type_exploration", (printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureScanType() : printable.getPassiveEarthPressureScanType()).toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					// SINGLE_SPIRAL prints a fixed centre angle. Any scan type other than
					// SINGLE_SPIRAL and SINGLE_PLANE_SPIRAL prints the maximal centre angle, and
					// SINGLE_PLANE_SPIRAL prints no angle. The label is fetched with the %d token
					// paired with the project's angle unit string.
					if ((printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureScanType() : printable.getPassiveEarthPressureScanType()) == ScanType.SINGLE_SPIRAL){
						textBlock = new TextBlock(Resource.getLabel("angle_centre", new String[] { "%d", printable.getStage().getProject().getUnitSystem().getAngleUnitString() }), Double.toString(printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureCenterAngle() : printable.getPassiveEarthPressureCenterAngle()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					} else if ((printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureScanType() : printable.getPassiveEarthPressureScanType()) != ScanType.SINGLE_SPIRAL && (printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureScanType() : printable.getPassiveEarthPressureScanType()) != ScanType.SINGLE_PLANE_SPIRAL){
						textBlock = new TextBlock(Resource.getLabel("angle_centre_maximal", new String[] { "%d", printable.getStage().getProject().getUnitSystem().getAngleUnitString() }), Double.toString(printable.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? printable.getActiveEarthPressureMaximalCenterAngle() : printable.getPassiveEarthPressureMaximalCenterAngle()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					textBlock = new TextBlock("lissage_diagrammes", printable.isDiagramSmoothed() ? Resource.getLabel("oui") : Resource.getLabel("non"));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// The calculation method, safety factor and Rd lines are printed for every
				// analysis type in the general sheet.
				textBlock = new TextBlock("methode_calcul_situation", printable.getCalculationMethod().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// The tangent alpha exponent line is printed only for PERTURBATIONS.
				if (printable.getCalculationMethod() == CalculationMethod.PERTURBATIONS){
					textBlock = new TextBlock("exposant_tangeant_alpha_situation", printable.getTgAlphaExponent().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				textBlock = new TextBlock("ponderation_pour_situation", printable.getSafetyFactorSet() == null ? Resource.getLabel("pas_de_ponderation") : printable.getSafetyFactorSet().getName());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// As in the wall sheet, the partial coefficient table appears only when a safety
				// factor set is chosen, split against the remaining page space.
				if (printable.getSafetyFactorSet() != null){
					int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks("detail_coefficients_partiels", new SafetyFactorSetTableModel(printable.getSafetyFactorSet()), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
				textBlock = new TextBlock("determination_rd", printable.getGammaRdDeterminationType().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("rd", Double.toString(printable.getGammaRdDeterminationType().getEffectiveGammaRd(printable)));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// XF settings apply to yield design only. An automatic search prints its lower and
				// upper bounds, and a manual search prints the imposed XF.
				if (printable.getCalculationMethod().isYieldDesign()){
					textBlock = new TextBlock("gestion_xf", printable.getXFSearchType().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					if (printable.getXFSearchType().isAutomatic()){
						textBlock = new TextBlock("intervalle_recherche_borne_min", PropertyPanelUtils.formatSafetyCoefficient(printable.getXFLowerBound()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("intervalle_recherche_borne_max", PropertyPanelUtils.formatSafetyCoefficient(printable.getXFUpperBound()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					} else {
						textBlock = new TextBlock("xf_impose", PropertyPanelUtils.formatSafetyCoefficient(printable.getXF()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
				// Yield design always reports the logarithmic spiral label, whatever failure
				// surface type is stored on the situation.
				textBlock = new TextBlock("type_de_surface_de_rupture", printable.getCalculationMethod().isYieldDesign() ? Resource.getLabel("spirale_logarithm") : printable.getFailureSurfaceType().toString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// Automatic and manual circular searches share the radius increment and emergence
				// limit lines. The automatic search adds its division count.
				if (printable.getCalculationMethod().isSliceMethod() && printable.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE){
					textBlock = new TextBlock("nombre_decoupage_automatique", Integer.toString(printable.getIntervalCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("increment_rayon_tip", PropertyPanel.METER_FORMATTER.format(printable.getIncrementOnRadius()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("abscisse_emergence_limite", PropertyPanel.METER_FORMATTER.format(printable.getLimitEmergenceAbscissa()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// The manual grid adds origin, increments, mesh angles, centre counts and radius
				// step count. Points and increments use the meter formatter and angles use the
				// angle formatter, each pair joined into one line.
				if (printable.getCalculationMethod().isSliceMethod() && printable.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE){
					textBlock = new TextBlock("origine_quadrillage_manuel", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getStartPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getStartPointY()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("increment", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getXIncrement()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getYIncrement()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("angle_maillage_par_rapport", Resource.getLabel("horizontale") + "= " + PropertyPanel.ANGLE_FORMATTER.format(printable.getAngleAlongX()) + "; " + Resource.getLabel("verticale") + "= " + PropertyPanel.ANGLE_FORMATTER.format(printable.getAngleAlongY()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("nombre_centre", Resource.getLabel("en_x") + "= " + Integer.toString(printable.getXCenterCount()) + "; " + Resource.getLabel("en_y") + "= " + Integer.toString(printable.getYCenterCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("increment_rayon_tip", PropertyPanel.METER_FORMATTER.format(printable.getIncrementOnRadius()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("nombre_increment_rayon_tip", Integer.toString(printable.getIncrementOnRadiusCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("abscisse_emergence_limite", PropertyPanel.METER_FORMATTER.format(printable.getLimitEmergenceAbscissa()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// The circular search type applies to both circular surface types. Only
				// IMPOSED_PASSAGE_POINT and CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER add a
				// detail line. The latter names the substratum when one is assigned, otherwise the
				// assigned layer, or "-" when there is none.
				if (printable.getCalculationMethod().isSliceMethod() && (printable.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE || printable.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)){
					textBlock = new TextBlock("type_recherche", printable.getCircularSearchType().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					if (printable.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT){
						// This line's key is the enum constant's own string rather than a resource
						// key.
						textBlock = new TextBlock(CircularSearchType.IMPOSED_PASSAGE_POINT.toString(), "X= " + PropertyPanel.METER_FORMATTER.format(printable.getImposedPassagePointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getImposedPassagePointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					} else if (printable.getCircularSearchType() == CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER){
						if (printable.isSubstratumAssigned()){
							textBlock = new TextBlock("cercle_tangeant_a_la_couche", Resource.getLabel("substratum"));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						} else {
							textBlock = new TextBlock("cercle_tangeant_a_la_couche", printable.getAssignedSoilLayer() == null ? "-" : printable.getAssignedSoilLayer().getName());
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
				}
				// A polygonal slice surface is printed as a point table instead of search
				// parameters.
				if (printable.getCalculationMethod().isSliceMethod() && printable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE){
					int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks("surface_rupture_quelconque", new PolygonalSurfaceTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
				// Because && binds tighter than ||, the interval group runs for yield design, or
				// for a slice method with ULTRA_MANUAL_CIRCULAR_SURFACE, and in both cases only
				// outside EARTH_PRESSURE analysis. For example, a yield-design situation in
				// EARTH_PRESSURE analysis skips the whole group.
				if ((printable.getCalculationMethod().isYieldDesign() || printable.getCalculationMethod().isSliceMethod() && printable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) && printable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE){
					// A HISTORICAL interval prints a titled left point, right point and division
					// count. A PUNCTUAL one prints only the left point, as the single entry point.
					// Other interval types print nothing.
					if (printable.getInputIntervalType() == IntervalType.HISTORICAL){
						TitleBlock titleBlock = new TitleBlock("intervalle_entree_non_html", false, 10);
						blocks.add(titleBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("point_gauche_avec_espace", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftInputIntervalPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftInputIntervalPointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("point_droite_avec_espace", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getRightInputIntervalPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getRightInputIntervalPointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("nombre_decoupage_avec_espace", Integer.toString(printable.getInputIntervalDivisionCount()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					} else if (printable.getInputIntervalType() == IntervalType.PUNCTUAL){
						textBlock = new TextBlock("point_entree_tip", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftInputIntervalPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftInputIntervalPointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// The exit interval follows the same HISTORICAL and PUNCTUAL rule as the entry
					// interval, using the output getters.
					if (printable.getOutputIntervalType() == IntervalType.HISTORICAL){
						TitleBlock titleBlock = new TitleBlock("intervalle_sortie_non_html", false, 10);
						blocks.add(titleBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("point_gauche_avec_espace", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftOutputIntervalPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftOutputIntervalPointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("point_droite_avec_espace", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getRightOutputIntervalPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getRightOutputIntervalPointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("nombre_decoupage_avec_espace", Integer.toString(printable.getOutputIntervalDivisionCount()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					} else if (printable.getOutputIntervalType() == IntervalType.PUNCTUAL){
						textBlock = new TextBlock("point_sortie_tip", "X= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftOutputIntervalPointX()) + "; Y= " + PropertyPanel.METER_FORMATTER.format(printable.getLeftOutputIntervalPointY()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// The spiral concavity direction is printed for yield design only, between the
					// interval lines and the scan type.
					if (printable.getCalculationMethod().isYieldDesign()){
						textBlock = new TextBlock("spirales", printable.getConcavityDirection().toString());
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// Uses the same angle rule as the earth pressure group: a centre angle for
					// SINGLE_SPIRAL, a maximal centre angle for types other than SINGLE_SPIRAL and
					// SINGLE_PLANE_SPIRAL, and none otherwise.
					textBlock = new TextBlock("exploration", printable.getScanType().toString());
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					if (printable.getScanType() == ScanType.SINGLE_SPIRAL){
						textBlock = new TextBlock("angle_au_centre_pas_unite", PropertyPanel.ANGLE_FORMATTER.format(printable.getCenterAngle()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					} else if (printable.getScanType() != ScanType.SINGLE_SPIRAL && printable.getScanType() != ScanType.SINGLE_PLANE_SPIRAL){
						textBlock = new TextBlock("angle_au_centre_maximal_pas_unite", PropertyPanel.ANGLE_FORMATTER.format(printable.getMaximalCenterAngle()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					// The radius accuracy and its adjustment switch are printed for yield design.
					// The adjustment factor appears only when adjustment is enabled.
					if (printable.getCalculationMethod().isYieldDesign()){
						textBlock = new TextBlock("precision_sur_rayon", PropertyPanel.METER_FORMATTER.format(printable.getAccuracyOnRadius()));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("autoriser_ajustement_precision", printable.isAccuracyOnRadiusAdjustmentEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						if (printable.isAccuracyOnRadiusAdjustmentEnabled()){
							textBlock = new TextBlock("facteur_precision_rayon", GUIFactory.DECIMAL_FORMATTER_0.format(printable.getAccuracyOnRadiusAdjustmentFactor()));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
				}
				// The nested if statements skip the skin-surface settings for a slice method with
				// a polygonal surface, and for EARTH_PRESSURE analysis. The depth, distance and
				// volume criteria need avoidance enabled and either a circular slice surface or
				// yield design. Each threshold is printed only when its own criterion is on.
				if (!printable.getCalculationMethod().isSliceMethod() || !printable.getFailureSurfaceType().isPolygonal())
					if (printable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE){
						textBlock = new TextBlock("activer_detection_surface_peau", printable.isSkinSurfaceAvoidanceEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						if (printable.isSkinSurfaceAvoidanceEnabled() && (printable.getCalculationMethod().isSliceMethod() && printable.getFailureSurfaceType().isCircular() || printable.getCalculationMethod().isYieldDesign())){
							textBlock = new TextBlock("profondeur_inferieure_a_tip", printable.isSkinSurfaceDetectionByDepthEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							if (printable.isSkinSurfaceDetectionByDepthEnabled()){
								// The label receives the project's length unit through the %u
								// token. The volume threshold uses the surface-per-linear-length
								// unit instead.
								textBlock = new TextBlock(Resource.getLabel("profondeur_inferieure_a", new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), PropertyPanel.METER_FORMATTER.format(printable.getSkinSurfaceDetectionByDepthThreshold()));
								blocks.add(textBlock);
								totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							}
							textBlock = new TextBlock("distance_extremites_inferieure_a_tip", printable.isSkinSurfaceDetectionByDistanceEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							if (printable.isSkinSurfaceDetectionByDistanceEnabled()){
								textBlock = new TextBlock(Resource.getLabel("distance_extremites_inferieure_a", new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), PropertyPanel.METER_FORMATTER.format(printable.getSkinSurfaceDetectionByDistanceThreshold()));
								blocks.add(textBlock);
								totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							}
							textBlock = new TextBlock("volume_sol_glissant_inferieur_a_tip", printable.isSkinSurfaceDetectionByVolumeEnabled() ? Resource.getLabel("oui") : Resource.getLabel("non"));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							if (printable.isSkinSurfaceDetectionByVolumeEnabled()){
								textBlock = new TextBlock(Resource.getLabel("volume_sol_glissant_inferieur_a", new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getSurfaceByLinearLengthUnitString() }), PropertyPanel.METER_FORMATTER.format(printable.getSkinSurfaceDetectionByVolumeThreshold()));
								blocks.add(textBlock);
								totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							}
						}
					}
				// The slice count line is printed only for slice methods.
				if (printable.getCalculationMethod().isSliceMethod()){
					textBlock = new TextBlock("nombre_tranche", Integer.toString(printable.getSliceCount()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Joins the conditions, each written as its type, the resolved "dans" label and
				// the layer name, or "-" when no layer is set. The i + 1 < size test places the
				// relation between § marks only between entries. Two conditions therefore give
				// first§relation§second, with no trailing separator.
				Sequence<SoilLayerCondition> soilLayerConditions = printable.getSoilLayerConditions();
				if (!soilLayerConditions.isEmpty()){
					String soilLayerConditionListString = "";
					for (int i = 0; i < soilLayerConditions.size(); i++){
						String aLineToPrint = soilLayerConditions.get(i).getSoilLayerConditionType().toString();
						aLineToPrint = aLineToPrint.concat(" " + Resource.getLabel("dans") + " ");
						if (soilLayerConditions.get(i).getSoilLayer() == null) aLineToPrint = aLineToPrint.concat("-");
						else aLineToPrint = aLineToPrint.concat(soilLayerConditions.get(i).getSoilLayer().getName());
						soilLayerConditionListString = soilLayerConditionListString.concat(aLineToPrint);
						if (i + 1 < soilLayerConditions.size()) soilLayerConditionListString = soilLayerConditionListString.concat("§" + printable.getSoilLayerConditionRelation() + "§");
					}
					textBlock = new TextBlock("condition_passage_tip", soilLayerConditionListString);
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// The seismic flag line is always printed in the general sheet. The coefficients
				// and automatic search flags follow only when seismic characteristics are defined.
				textBlock = new TextBlock("seismic_tip", printable.isSeismicCharacteristicsDefined() ? Resource.getLabel("oui") : Resource.getLabel("non"));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				if (printable.isSeismicCharacteristicsDefined()){
					textBlock = new TextBlock("coeff_accel_horizontal_avec_espace", PropertyPanel.METER_FORMATTER.format(printable.getAhgCoefficient()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("coeff_accel_vertical_avec_espace", PropertyPanel.METER_FORMATTER.format(printable.getAvgCoefficient()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("recherche_automatique_pire_combinaison_sismique", printable.isAutomaticSearchOfMostCriticalSeismicCombination() ? Resource.getLabel("oui") : Resource.getLabel("non"));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					textBlock = new TextBlock("recherche_automatique_acceleration_destabilisante", printable.isAutomaticSearchOfDestabilizingAcceleration() ? Resource.getLabel("oui") : Resource.getLabel("non"));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
		}
		// Situations are numbered from 1 using this situation's position in its stage's list, so
		// the first situation prints as 1.
		String situationTitle = Resource.getLabel("donnees_situation") + " " + (printable.getStage().getSituations().indexOf2(printable) + 1);
		return new DataPrintItem(printable, situationTitle, PageUtils.layoutDataPageBlocks(printable, blocks, 1, situationTitle));
	}

	/**
	 * Returns the print item for results by failure surface.
	 * 
	 * @return the print item for results by failure surface
	 */
	private PrintItem getResultsByFailureSurfacePrintItem(){
		List2<Block> blocks = new SmartList();
		int totalHeight = Page.TITLE_HEIGHT;
		// The section title block is counted in the running height like the text lines that
		// follow.
		TitleBlock titleBlock = new TitleBlock("resultat_detaille_par_surface_rupture", true, 12);
		blocks.add(titleBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		TextBlock textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("nom_de_la_situation", printable.getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		// Each optional line sits in its own try block that swallows any exception. A result the
		// manager cannot supply, such as a missing critical surface, drops only that line, and the
		// rest of the page is still built.
		try {
			// The minimum safety factor is the total F of the critical surface, formatted as a
			// safety coefficient.
			textBlock = new TextBlock("coefficient_de_securite_minimal", PropertyPanelUtils.formatSafetyCoefficient(printable.getStabilityResultManager().getCriticalFailureSurface().getTotalF()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		} catch (Exception e){}
		try {
			textBlock = new TextBlock("surface_critique", SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(printable.getStabilityResultManager().getCriticalFailureSurface()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		} catch (Exception e){}
		try {
			if (printable.getCalculationMethod().isYieldDesign()){
				// The XF line uses the literal "XF= " as its key and is printed for yield design
				// only.
				textBlock = new TextBlock("XF= ", PropertyPanelUtils.formatSafetyCoefficient(printable.getXF()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		} catch (Exception e){}
		try {
			// The worst seismic combination is printed only when one is selected and it is not the
			// constant for no seismic characteristics or a manual combination. Its kh and kv are
			// relative values derived from the situation's coefficients.
			if (printable.getStabilityResultManager().getSelectedSeismicCombination() != null && printable.getStabilityResultManager().getSelectedSeismicCombination() != SeismicCombination.NO_SEISMIC_CHARACTERISTICS_DEFINED_OR_MANUAL_COMBINATION){
				titleBlock = new TitleBlock("combinaison_sismique_la_plus_defavorable", false, 10);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				double ahg = printable.getStabilityResultManager().getSelectedSeismicCombination().getRelativeAhgValue(printable.getAhgCoefficient());
				// Positive values get an explicit plus sign; zero and negative values get none.
				// For example, 0.1 is printed with a leading + and then formatted to three
				// decimals.
				textBlock = new TextBlock("kh", (ahg > 0D ? "+" : "") + GUIFactory.DECIMAL_FORMATTER_000.format(ahg));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				double avg = printable.getStabilityResultManager().getSelectedSeismicCombination().getRelativeAvgValue(printable.getAvgCoefficient());
				textBlock = new TextBlock("kv", (avg > 0D ? "+" : "") + GUIFactory.DECIMAL_FORMATTER_000.format(avg));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		} catch (Exception e){}
		try {
			// XA is printed together with its search status. NaN values are skipped.
			if (!Double.isNaN(printable.getStabilityResultManager().getXA())){
				textBlock = new TextBlock("coefficient_xa2", PropertyPanelUtils.formatSafetyCoefficient(printable.getStabilityResultManager().getXA()) + " (" + printable.getStabilityResultManager().getXASearchStatus().toString() + ")");
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		} catch (Exception e){}
		try {
			// An XQ line is printed only for a single XQ value not tied to any load, in XQ
			// analysis with yield design. Any other set of XQ values prints nothing on this page.
			if (printable.getStabilityResultManager().getXQValueCount() > 0){
				Sequence<XQValue> xqValues = printable.getStabilityResultManager().getXQValues();
				if (xqValues.size() == 1 && xqValues.getFirst().getLoad() == null && printable.getParametricalAnalysis() == ParametricalAnalysis.XQ && printable.getCalculationMethod().isYieldDesign()){
					textBlock = new TextBlock("XQ", GUIFactory.DECIMAL_FORMATTER_000.format(xqValues.getFirst().getXQ()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
		} catch (Exception e){}
		try {
			// Each head-stressed nail gets a line keyed by its name. The line shows the XT value
			// with two decimals and the process status, both looked up by the nail's signature.
			Sequence<CompiledNail> nails = printable.getStabilityResultManager().getHeadStressedNails();
			if (!nails.isEmpty()){
				titleBlock = new TitleBlock("valeurs_xt", false, 10);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				for (CompiledNail nail : nails){
					textBlock = new TextBlock(nail.getName(), GUIFactory.DECIMAL_FORMATTER_00.format(printable.getStabilityResultManager().getNailHeadStressValueForNail(nail.getSignature())) + " (" + printable.getStabilityResultManager().getXTProcessStatusForNail(nail.getSignature()).toString() + ")");
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
		} catch (Exception e){}
		TableBlock[] tableBlocks;
		// spaceLeft is computed once before choosing a table, because at most one of the three
		// branches below runs.
		int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
		// The table model is chosen from the runtime class of the first failure surface only. With
		// no surfaces, or a first surface of another class, no table is printed.
		if (printable.getStabilityResultManager().getFailureSurfaceCount() > 0 && printable.getStabilityResultManager().getFailureSurface(0) instanceof FailureCircle){
			if (printable.getCalculationMethod() == CalculationMethod.PERTURBATIONS){
				// The perturbation and non-perturbation circular tables share one title; only the
				// model differs.
				tableBlocks = TableBlock.truncateTableBlocks("tableau_surface_circulaire", new PerturbationCircularSurfaceTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			} else {
				tableBlocks = TableBlock.truncateTableBlocks("tableau_surface_circulaire", new NonPerturbationCircularSurfaceTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
		} else if (printable.getStabilityResultManager().getFailureSurfaceCount() > 0 && printable.getStabilityResultManager().getFailureSurface(0) instanceof FailurePolyline){
			if (printable.getCalculationMethod() == CalculationMethod.PERTURBATIONS){
				tableBlocks = TableBlock.truncateTableBlocks("tableau_surface_quelconque", new PerturbationPolygonalSurfaceTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			} else {
				tableBlocks = TableBlock.truncateTableBlocks("tableau_surface_quelconque", new NonPerturbationPolygonalSurfaceTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
		} else if (printable.getStabilityResultManager().getFailureSurfaceCount() > 0 && printable.getStabilityResultManager().getFailureSurface(0) instanceof FailureSpiral){
			// Spiral surfaces use a single model, with no split on PERTURBATIONS.
			tableBlocks = TableBlock.truncateTableBlocks("tableau_surface_logarithmique", new YieldDesignLogarithmicSurfaceTableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
			for (Block block : tableBlocks){
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}
		return new FailureSurfaceResultsPrintItem(printable, Resource.getLabel("par_surface_rupture"), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel("resultat_par_surface_impression")));
	}

	/**
	 * Returns the print item for results by reinforcements.
	 * 
	 * @return the print item for results by reinforcements
	 */
	private PrintItem getResultsByReinforcementsPrintItem(){
		List2<Block> blocks = new SmartList();
		int totalHeight = Page.TITLE_HEIGHT;
		TitleBlock titleBlock = new TitleBlock(Resource.getLabel("effort_dans_les_renforcements"), true, 12);
		blocks.add(titleBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		TextBlock textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("nom_de_la_situation", printable.getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		// Unlike the failure-surface page, these lines are not guarded, so the situation must have
		// a critical failure surface. The surface's display string titles both this line and the
		// stress table.
		textBlock = new TextBlock("surface_critique", SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(printable.getStabilityResultManager().getCriticalFailureSurface()));
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
		// The table lists the reinforcement stresses of the critical surface only.
		TableBlock[] tableBlocks = TableBlock.truncateTableBlocks(SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(printable.getStabilityResultManager().getCriticalFailureSurface()), new ReinforcementResultTableModel(printable, printable.getStabilityResultManager().getCriticalFailureSurface().getReinforcementStresses()), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
		for (Block block : tableBlocks){
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		}
		// The same XT block as on the failure-surface page, still guarded, so a missing nail
		// result drops only this part.
		try {
			Sequence<CompiledNail> nails = printable.getStabilityResultManager().getHeadStressedNails();
			if (!nails.isEmpty()){
				titleBlock = new TitleBlock("valeurs_xt", false, 10);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				for (CompiledNail nail : nails){
					textBlock = new TextBlock(nail.getName(), GUIFactory.DECIMAL_FORMATTER_00.format(printable.getStabilityResultManager().getNailHeadStressValueForNail(nail.getSignature())) + " (" + printable.getStabilityResultManager().getXTProcessStatusForNail(nail.getSignature()).toString() + ")");
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
		} catch (Exception e){}
		return new ReinforcementResultsPrintItem(printable, Resource.getLabel("par_renforcement"), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel("resultat_par_renforcement_impression")));
	}

	/**
	 * Returns the print item for results by slice.
	 * 
	 * @return the print item for results by slice
	 */
	private PrintItem getResultsBySlicePrintItem(){
		List2<Block> blocks = new SmartList();
		int totalHeight = Page.TITLE_HEIGHT;
		TitleBlock titleBlock = new TitleBlock("resultat_detaille_par_tranche", true, 12);
		blocks.add(titleBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		TextBlock textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("nom_de_la_situation", printable.getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("surface_critique", SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(printable.getStabilityResultManager().getCriticalFailureSurface()));
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
		// getPrintItem builds this page only for slice methods. A critical surface of another
		// class would make the SlicedFailureSurface cast throw ClassCastException.
		TableBlock[] tableBlocks = TableBlock.truncateTableBlocks(SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(printable.getStabilityResultManager().getCriticalFailureSurface()), new SliceResultTableModel(((SlicedFailureSurface) printable.getStabilityResultManager().getCriticalFailureSurface()).getSlices()), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
		for (Block block : tableBlocks){
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		}
		return new SliceResultsPrintItem(printable, Resource.getLabel("par_tranche"), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel("resultat_par_tranche_impression")));
	}

	/**
	 * Returns the print item for earth pressure results.
	 * 
	 * @return the print item for earth pressure results
	 */
	private PrintItem getEarthPressureResultsPrintItem(){
		List2<Block> blocks = new SmartList();
		int totalHeight = Page.TITLE_HEIGHT;
		// The earth pressure result page has no section title; the stage and situation names open
		// it.
		TextBlock textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("nom_de_la_situation", printable.getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		TableBlock[] tableBlocks;
		int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
		// The per-section table comes first, then the resultant lines, then the associated
		// critical surfaces table.
		tableBlocks = TableBlock.truncateTableBlocks("detail_resultats_par_troncon", new EarthPressureResult1TableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
		for (Block block : tableBlocks){
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		}
		// The resultant lines require an application point. The angle and point lines are also
		// skipped when the resultant value is exactly 0.
		if (printable.getStabilityResultManager().getResultantPoint() != null){
			// The force value uses the project's unit-dependent formatter followed by the
			// project's force unit string.
			textBlock = new TextBlock("resultante", PropertyPanelUtils.getSystemUnitDependantFormatter(printable.getStage().getProject()).format(printable.getStabilityResultManager().getResultantValue()) + " " + printable.getStage().getProject().getUnitSystem().getForceUnitString());
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			if (printable.getStabilityResultManager().getResultantValue() != 0D){
				textBlock = new TextBlock("angle_horizontale_resultante", GUIFactory.DECIMAL_FORMATTER_0.format(printable.getStabilityResultManager().getResultantAngle()) + printable.getStage().getProject().getUnitSystem().getAngleUnitString());
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock("point_application", "(" + GUIFactory.DECIMAL_FORMATTER_000.format(printable.getStabilityResultManager().getResultantPoint().getX()) + ";" + GUIFactory.DECIMAL_FORMATTER_000.format(printable.getStabilityResultManager().getResultantPoint().getY()) + ")");
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}
		spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
		// This table is split against the space left after the optional resultant lines.
		tableBlocks = TableBlock.truncateTableBlocks("detail_surfaces_critiques_associees", new EarthPressureResult2TableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
		for (Block block : tableBlocks){
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		}
		return new EarthPressureResultsPrintItem(printable, Resource.getLabel("assistant_poussee_butee"), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel("resultat_assistant_poussee_butee")));
	}

	/**
	 * Returns the print item for results of variability study.
	 * 
	 * @return the print item for results of variability study
	 */
	private PrintItem getVariabilityResultsPrintItem(){
		List2<Block> blocks = new SmartList();
		int totalHeight = Page.TITLE_HEIGHT;
		TextBlock textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("nom_de_la_situation", printable.getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		// Variability results are read from the XML content of the result manager. Child elements
		// are matched to variable parameters by position, so the i-th element belongs to the i-th
		// parameter.
		SmartElement content = printable.getVariabilityResultManager().getContent();
		Sequence<VariableParameter> variableParameters = printable.getVariableParameters();
		// A sensibility study prints one safety factor per iteration and one relative sensitivity
		// per parameter, then a category chart. Any other study type is printed as RSM iterations,
		// followed by a failure probability chart.
		if (printable.getStudyType() == StudyType.SENSIBILITY_STUDY){
			Sequence<SmartElement> iterationElements = content.getChildren2("iteration");
			for (int i = 0; i < iterationElements.size(); i++){
				SmartElement iterationElement = iterationElements.get(i);
				// Each label pairs the parameter values of that iteration with its Fmin name. With
				// two parameters, iteration 3 lowers the second parameter by one sigma and is
				// named Fmin,2-. The value is the fMin attribute formatted as a safety
				// coefficient.
				textBlock = new TextBlock(Resource.getLabel("coefficient_securite_avec") + " " + getIterationString(i, variableParameters.size()) + " => " + getFMinString(i, variableParameters.size()), PropertyPanelUtils.formatSafetyCoefficient(iterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "fMin").doubleValue()));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// Sensitivities are listed in parameter order. Each label names the parameter and
			// alpha with the parameter's one-based subscript.
			Sequence<SmartElement> variableParameterElements = content.getChildren2("variableParameter");
			for (int i = 0; i < variableParameterElements.size(); i++){
				SmartElement variableParameterElement = variableParameterElements.get(i);
				// The alpha attribute is a fraction shown as a percentage: 0.25 becomes 25 through
				// the two-decimal formatter, followed by " %".
				textBlock = new TextBlock(Resource.getLabel("sensibilite_relative_calculee_pour") + " " + variableParameters.get(i).toString() + " => &alpha;" + getSubscriptNumber(i + 1), Tools.formatValue(variableParameterElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "alpha").doubleValue() * 100D, GUIFactory.DECIMAL_FORMATTER_00) + " %");
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			AtomicReference<Image> imageReference = new AtomicReference<Image>();
			try {
				// The chart is generated and painted on the event thread, like the combination
				// panel. content is checked inside the lambda, and nothing is drawn when it is
				// null.
				SwingUtilities.invokeAndWait(() -> {
					if (content != null){
						DefaultCategoryDataset dataset1 = Level4VariabilityResultPanel.generateDataset1(printable, content);
						JFreeChart chart1 = Level4VariabilityResultPanel.generateChart1(dataset1);
						Level4VariabilityResultPanel.generateCategoryPlot1(chart1);
						ChartPanel chartPanel1 = Level4VariabilityResultPanel.generateChartPanel1(chart1);
						// The chart panel is sized 1000 by 500 before painting. The picture is
						// later scaled to 680 by 340, which keeps the same 2:1 ratio.
						chartPanel1.setSize(1000, 500);
						BufferedImage image = new BufferedImage(chartPanel1.getWidth(), chartPanel1.getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
						Graphics2D g2d = image.createGraphics();
						g2d.setColor(Color.WHITE);
						g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
						chartPanel1.paint(g2d);
						g2d.dispose();
						imageReference.set(image);
					}
				});
			} catch (InterruptedException | InvocationTargetException e){}
			// The chart is added only when the image was produced. A failure on the event thread
			// leaves the page without a chart.
			if (imageReference.get() != null){
				PictureBlock pictureBlock = new PictureBlock(Resource.getLabel("graphique"), imageReference.get());
				pictureBlock.setScale(680, 340);
				blocks.add(pictureBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, pictureBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		} else {
			// Each RSM iteration element becomes a titled group. The group holds its iteration
			// safety factors, the fitted response polynomial when present, design point values,
			// beta, Pf and a convergence note.
			Sequence<SmartElement> rsmIterationElements = content.getChildren2("rsmIteration");
			for (int j = 0; j < rsmIterationElements.size(); j++){
				SmartElement rsmIterationElement = rsmIterationElements.get(j);
				// The %n token in the title label is paired with the one-based iteration number.
				TitleBlock titleBlock = new TitleBlock(Resource.getLabel("iteration_numero_n", new String[] { "%n", "" + (j + 1) }), true, 12);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				Sequence<SmartElement> iterationElements = rsmIterationElement.getChildren2("iteration");
				for (int i = 0; i < iterationElements.size(); i++){
					SmartElement iterationElement = iterationElements.get(i);
					// The iteration rows inside each RSM iteration use the same labels as the
					// sensibility study and restart at index 0.
					textBlock = new TextBlock(Resource.getLabel("coefficient_securite_avec") + " " + getIterationString(i, variableParameters.size()) + " => " + getFMinString(i, variableParameters.size()), PropertyPanelUtils.formatSafetyCoefficient(iterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "fMin").doubleValue()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Builds the response polynomial from a0, then one linear term per parameter from
				// attributes a1, a2 and so on, then one square term per parameter from b1, b2 and
				// so on, all in scientific format. With two parameters it reads
				// G(x1,x2)=a0+a1·x1+a2·x2+b1·x1²+b2·x2². A plus always follows each linear term,
				// and the last square term has none.
				SmartElement polynomElement = rsmIterationElement.getChild2("polynom");
				if (polynomElement != null){
					String string = Resource.getLabel("polynome_reponse_g") + " G(";
					for (int i = 0; i < variableParameters.size(); i++){
						string += "x" + getSubscriptNumber(i + 1);
						if (i < variableParameters.size() - 1) string += ",";
					}
					string += ")=";
					string += Tools.formatValue(polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "a0").doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_00E00);
					string += "+";
					for (int i = 0; i < variableParameters.size(); i++){
						string += Tools.formatValue(polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "a" + (i + 1)).doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_00E00);
						string += "&middot;x" + getSubscriptNumber(i + 1);
						string += "+";
					}
					for (int i = 0; i < variableParameters.size(); i++){
						string += Tools.formatValue(polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "b" + (i + 1)).doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_00E00);
						string += "&middot;x" + getSubscriptNumber(i + 1) + "²";
						if (i < variableParameters.size() - 1) string += "+";
					}
					titleBlock = new TitleBlock(string, false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// The iterationElements variable is reused here for the design point elements of
				// this RSM iteration.
				iterationElements = rsmIterationElement.getChildren2("variableParameter");
				for (int i = 0; i < iterationElements.size(); i++){
					SmartElement iterationElement = iterationElements.get(i);
					// Each design point value comes from the element's newValue attribute. It is
					// formatted with that parameter's own field formatter and followed by its unit
					// after a non-breaking space entity.
					textBlock = new TextBlock(Resource.getLabel("valeur_point_conception_pour") + " " + variableParameters.get(i).toString() + " => x" + getSubscriptNumber(i + 1), Tools.formatValue(iterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "newValue").doubleValue(), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + "&nbsp;" + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider()));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// beta and pf are read as attributes of the RSM iteration element itself, not of
				// its children.
				textBlock = new TextBlock(Resource.getLabel("indice_fiabilite") + " &beta;", Tools.formatValue(rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "beta").doubleValue(), GUIFactory.DECIMAL_FORMATTER_0000));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				textBlock = new TextBlock(Resource.getLabel("probabilite_defaillance") + " Pf", Tools.formatValue(rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pf").doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_0000E00));
				blocks.add(textBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// Convergence is reported only when the converged attribute exists and is true; a
				// missing attribute counts as not converged. The converged message uses j + 1 as
				// the iteration count.
				if (rsmIterationElement.attributeExists2("converged") && rsmIterationElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "converged").booleanValue()){
					titleBlock = new TitleBlock(Resource.getLabel("convergence_atteinte_n_iterations", new String[] { "%n", "" + (j + 1) }), false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				} else {
					titleBlock = new TitleBlock(Resource.getLabel("convergence_non_atteinte"), false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
			}
			AtomicReference<Image> imageReference = new AtomicReference<Image>();
			try {
				SwingUtilities.invokeAndWait(() -> {
					if (content != null){
						// The RSM chart builds an XY dataset and a FailureProbabilityPlot from the
						// content before painting, on the event thread like the other charts.
						DefaultXYDataset dataset2 = Level4VariabilityResultPanel.generateDataset2(printable, content);
						FailureProbabilityPlot failureProbabilityPlot2 = Level4VariabilityResultPanel.generateFailureProbabilityPlot2(printable, dataset2);
						JFreeChart chart2 = Level4VariabilityResultPanel.generateChart2(failureProbabilityPlot2);
						ChartPanel chartPanel2 = Level4VariabilityResultPanel.generateChartPanel2(chart2);
						chartPanel2.setSize(1000, 500);
						BufferedImage image = new BufferedImage(chartPanel2.getWidth(), chartPanel2.getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
						Graphics2D g2d = image.createGraphics();
						g2d.setColor(Color.WHITE);
						g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
						chartPanel2.paint(g2d);
						g2d.dispose();
						imageReference.set(image);
					}
				});
			} catch (InterruptedException | InvocationTargetException e){}
			if (imageReference.get() != null){
				PictureBlock pictureBlock = new PictureBlock(Resource.getLabel("graphique"), imageReference.get());
				pictureBlock.setScale(680, 340);
				blocks.add(pictureBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, pictureBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
		}
		// The tab and page titles depend on the study type: the sensibility labels for
		// SENSIBILITY_STUDY, the RSM labels otherwise.
		return new VariabilityResultsPrintItem(printable, Resource.getLabel((printable.getStudyType() == StudyType.SENSIBILITY_STUDY ? "etude_sensibilite" : "etude_rsm")), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel(printable.getStudyType() == StudyType.SENSIBILITY_STUDY ? "resultat_etude_sensibilite" : "resultat_etude_rsm")));
	}

	/**
	 * Returns a string indicating the value of the variable parameters for the iteration of given index for print.
	 * 
	 * @param iterationIndex the index of the iteration
	 * @param variableParameterCount the variable parameter count
	 * @return the iteration string
	 */
	private static String getIterationString(int iterationIndex, int variableParameterCount){
		// Iteration 0 places every parameter at its mean, and the parameters are separated by ", "
		// with no trailing separator.
		if (iterationIndex == 0){
			String s = "";
			for (int i = 0; i < variableParameterCount; i++){
				s += "x" + getSubscriptNumber(i + 1) + "=&mu;" + getSubscriptNumber(i + 1);
				if (i < variableParameterCount - 1) s += ", ";
			}
			return s;
		} else {
			// Each later iteration moves one parameter by one sigma. The parameter index is
			// (iterationIndex - 1) / 2, and an odd iteration means minus. Iterations 1 and 2
			// therefore move the first parameter down and then up, 3 and 4 the second. With two
			// parameters, iteration 3 gives the first at its mean and the second at mean minus
			// sigma.
			int concernedParameter = (iterationIndex - 1) / 2;
			boolean minusSigma = iterationIndex % 2 == 1;
			String s = "";
			for (int i = 0; i < variableParameterCount; i++){
				// Only the concerned parameter gets the sigma shift; every other parameter stays
				// at its mean.
				if (i == concernedParameter){
					if (minusSigma) s += "x" + getSubscriptNumber(i + 1) + "=&mu;" + getSubscriptNumber(i + 1) + "-&sigma;" + getSubscriptNumber(i + 1);
					else s += "x" + getSubscriptNumber(i + 1) + "=&mu;" + getSubscriptNumber(i + 1) + "+&sigma;" + getSubscriptNumber(i + 1);
				} else s += "x" + getSubscriptNumber(i + 1) + "=&mu;" + getSubscriptNumber(i + 1);
				if (i < variableParameterCount - 1) s += ", ";
			}
			return s;
		}
	}

	/**
	 * Returns a string indicating the name of the minimum F result for the iteration of given index for print.
	 * 
	 * @param iterationIndex the index of the iteration
	 * @param variableParameterCount the variable parameter count
	 * @return the Fmin string
	 */
	private static String getFMinString(int iterationIndex, int variableParameterCount){
		// Iteration 0 is named Fmin,0 with no sign.
		if (iterationIndex == 0) return "Fmin,0";
		else {
			// Uses the same mapping as getIterationString but one-based. Iteration 1 names
			// parameter 1 with a minus; iteration 4 gives (4 - 1) / 2 + 1 = 2 with a plus.
			int concernedParameter = (iterationIndex - 1) / 2 + 1;
			boolean minusSigma = iterationIndex % 2 == 1;
			if (minusSigma) return "Fmin," + getSubscriptNumber(concernedParameter) + "-";
			else return "Fmin," + getSubscriptNumber(concernedParameter) + "+";
		}
	}

	/**
	 * Returns a subscript number for the given integer value.
	 * 
	 * @param i the value of the subscript number
	 * @return a subscript number for the given value
	 */
	private static String getSubscriptNumber(int i){
		// Values 0 to 9 map to one character, and values 10 to 99 to two characters, tens then
		// units: 12 becomes the character for 1 followed by the one for 2. Negative values and
		// values above 99 give an empty string.
		if (i >= 0 && i <= 9) return getSubscriptCharacter(i);
		else if (i >= 10 && i <= 99) return getSubscriptCharacter(i / 10) + getSubscriptCharacter(i % 10);
		else return "";
	}

	/**
	 * Returns the string representation of a subscript character.
	 * 
	 * @param i the value of the character
	 * @return the corresponding subscript character
	 */
	private static String getSubscriptCharacter(int i){
		// Returns the entry of this table for each value from 0 to 9, and an empty string for any
		// other value.
		if (i == 0) return "0";
		else if (i == 1) return "1";
		else if (i == 2) return "2";
		else if (i == 3) return "3";
		else if (i == 4) return "4";
		else if (i == 5) return "5";
		else if (i == 6) return "6";
		else if (i == 7) return "7";
		else if (i == 8) return "8";
		else if (i == 9) return "9";
		else return "";
	}

	/**
	 * Returns the print item for results by wall situation.
	 * 
	 * @return the print item for results by wall situation
	 */
	private PrintItem getWallResultsPrintItem(){
		List2<Block> blocks = new SmartList();
		int totalHeight = Page.TITLE_HEIGHT;
		// The stage and situation names open the wall results page in both branches.
		TextBlock textBlock = new TextBlock("nom_de_la_phase", printable.getStage().getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		textBlock = new TextBlock("nom_de_la_situation", printable.getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
		TableBlock[] tableBlocks;
		// LOCAL_EXTERNAL_CALCULATION prints the single-wall results held directly by the result
		// manager. Every other wall calculation type prints one group per block result, preceded
		// by a summary block.
		if (printable.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION){
			int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			// The unweighted actions table opens the single-wall results and carries the extra
			// true argument passed to most wall result tables.
			tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("actions_non_ponderees"), new AllActions2TableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
			for (Block block : tableBlocks){
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// The action list always starts with the upstream earth pressure action and adds the
			// downstream one only when passive pressure is enabled. It then appends the enabled
			// wall actions with active loads, in identifier order, using the same load test as the
			// data sheet.
			List2<WallAction> actions = new SmartList();
			actions.add(WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION);
			if (printable.isWallPassiveEarthPressureEnabled()) actions.add(WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION);
			printable.getWallActions().stream().filter(action -> {
				CompiledLoad load = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
				if (load != null) return printable.getStage().isLoadEnabled(load.getSignature());
				else {
					ReadOnlyLoadGroup group = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
					if (group != null) return printable.getStage().isLoadEnabled(group.getSignature());
					else return false;
				}
			}).filter(ReadOnlyWallAction::isEnabled).sorted(WallActionUtils.IDENTIFIER_COMPARATOR).forEach(actions::add);
			for (WallAction action : actions){
				String title;
				// Actions are compared by identity with the shared WallActionUtils constants, so
				// only those exact instances get the earth pressure titles. Other actions are
				// titled by identifier and side, with (?) when the location calculator reports
				// neither side.
				if (action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) title = Resource.getLabel("poussee_sol_amont");
				else if (action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) title = Resource.getLabel("butee_sol_aval");
				else {
					WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
					if (location.isUpstream()) title = Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("amont") + ")";
					else if (location.isDownstream()) title = Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("aval") + ")";
					else title = Resource.getLabel("action") + " " + action.getIdentifier() + " (?)";
				}
				TitleBlock titleBlock = new TitleBlock(title, false, 10);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				// The diagram title is chosen separately: the active-pressure label for upstream,
				// the passive-pressure label for downstream, and empty when the side is unknown.
				if (action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) title = Resource.getLabel("diagramme_type_poussee");
				else if (action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) title = Resource.getLabel("diagramme_type_butee");
				else {
					WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
					if (location.isUpstream()) title = Resource.getLabel("diagramme_type_poussee");
					else if (location.isDownstream()) title = Resource.getLabel("diagramme_type_butee");
					else title = "";
				}
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				// The diagram table is bound to this action through a supplier, so each loop pass
				// gets its own model.
				tableBlocks = TableBlock.truncateTableBlocks(title, new WallEarthPressureDiagramTableModel(printable, () -> action), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// The resultant is the magnitude of the horizontal and vertical components,
				// sqrt(H² + V²); H = 3 and V = 4 give 5. The two earth pressure actions read their
				// Pa or Pb components and application point from the manager. Other actions use
				// the far-load torsor whose action matches by identity.
				double resultantValue, resultantAngle, resultantX, resultantY;
				if (action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION){
					resultantValue = Math.sqrt(Math.pow(printable.getStabilityResultManager().getPaHk(), 2D) + Math.pow(printable.getStabilityResultManager().getPaVk(), 2D));
					resultantAngle = PropertyPanelUtils.getResultantAngle(printable.getStabilityResultManager().getPaHk(), printable.getStabilityResultManager().getPaVk());
					resultantX = printable.getStabilityResultManager().getPaApplicationPoint().getX();
					resultantY = printable.getStabilityResultManager().getPaApplicationPoint().getY();
				} else if (action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION){
					resultantValue = Math.sqrt(Math.pow(printable.getStabilityResultManager().getPbHk(), 2D) + Math.pow(printable.getStabilityResultManager().getPbVk(), 2D));
					resultantAngle = PropertyPanelUtils.getResultantAngle(printable.getStabilityResultManager().getPbHk(), printable.getStabilityResultManager().getPbVk());
					resultantX = printable.getStabilityResultManager().getPbApplicationPoint().getX();
					resultantY = printable.getStabilityResultManager().getPbApplicationPoint().getY();
				} else {
					WallLoadTorsor torsor = printable.getStabilityResultManager().getFarLoadTorsors().stream().filter(aTorsor -> aTorsor.getAction() == action).findAny().orElse(null);
					if (torsor != null){
						resultantValue = Math.sqrt(Math.pow(torsor.getHk(), 2D) + Math.pow(torsor.getVk(), 2D));
						resultantAngle = PropertyPanelUtils.getResultantAngle(torsor.getHk(), torsor.getVk());
						resultantX = torsor.getX();
						resultantY = torsor.getY();
					} else {
						// Without a torsor for the action, all four values become NaN, which
						// suppresses the resultant lines below.
						resultantValue = Double.NaN;
						resultantAngle = Double.NaN;
						resultantX = Double.NaN;
						resultantY = Double.NaN;
					}
				}
				// The values are truncated with the formatters used elsewhere for display: the
				// project unit formatter for the value, the angle formatter for the angle, and the
				// meter formatter for both coordinates. The lines below then print the truncated
				// numbers with Double.toString.
				resultantValue = PropertyPanelUtils.getSystemUnitDependantFormatter(printable.getStage().getProject()).truncate(resultantValue);
				resultantAngle = PropertyPanel.ANGLE_FORMATTER.truncate(resultantAngle);
				resultantX = PropertyPanel.METER_FORMATTER.truncate(resultantX);
				resultantY = PropertyPanel.METER_FORMATTER.truncate(resultantY);
				if (!Double.isNaN(resultantValue)){
					textBlock = new TextBlock("resultante", Double.toString(resultantValue));
					blocks.add(textBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					// A zero resultant prints only its value. The angle and application point are
					// printed only for a non-zero magnitude.
					if (resultantValue != 0D){
						textBlock = new TextBlock("angle_horizontale_resultante", Double.toString(resultantAngle));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						textBlock = new TextBlock("point_application", Double.toString(resultantX) + " / " + Double.toString(resultantY));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
			}
			spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
			// After the actions comes the taux_mobilisation2 table over all combinations, then one
			// titled group of tables for each combination result.
			tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("taux_mobilisation2"), new AllCombinations1TableModel(printable), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
			for (Block block : tableBlocks){
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			}
			// Each combination result is titled with the combination name and its limit state in
			// parentheses.
			for (CombinationResult1 combinationResult : printable.getStabilityResultManager().getCombinationResults()){
				TitleBlock titleBlock = new TitleBlock(combinationResult.getCombination().getName() + " (" + combinationResult.getCombination().getLimitState().toString() + ")", false, 14);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				// The tables from models 12, 11, 6 and 1 always print, in this order, before the
				// conditional resistance tables.
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("torseur_combine_excentre"), new CombinationResult12TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("torseur_combine_centre"), new CombinationResult11TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("verification_portance"), new CombinationResult6TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("poids_terres_apres_travaux"), new CombinationResult1TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Resistance tables are printed only when getEb() is at most half of getB(); B = 4
				// allows Eb up to 2. Beyond that, a title with resultats_portance_indisponibles is
				// printed instead. The model depends on the dimensioning method, and methods other
				// than the four listed print no table.
				if (combinationResult.getEb() <= combinationResult.getB() / 2D){
					if (printable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL){
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("resistance_nette_ponderee"), new CombinationResult2TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
					if (printable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL){
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("resistance_nette_ponderee"), new CombinationResult3TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
					if (printable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES){
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("resistance_nette_ponderee"), new CombinationResult4TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
					if (printable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES){
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("resistance_nette_ponderee"), new CombinationResult5TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
				} else {
					titleBlock = new TitleBlock("resultats_portance_indisponibles", false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Serviceability combinations print only the verification_non_renversement table
				// from model 10. Other limit states print model 7, then a sliding table chosen by
				// interface type: model 8 for RUBBING and model 9 otherwise.
				if (combinationResult.getCombination().getLimitState() == LimitState.SERVICEABILITY_LIMIT_STATE){
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("verification_non_renversement"), new CombinationResult10TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				} else {
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("verification_non_renversement"), new CombinationResult7TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					if (printable.getWallSubsoilInterfaceType() == SubsoilInterfaceType.RUBBING){
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("glissement_base_mur_comportement_frottant"), new CombinationResult8TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					} else {
						spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
						tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("glissement_base_mur_comportement_adherent"), new CombinationResult9TableModel(printable, combinationResult), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
						for (Block block : tableBlocks){
							blocks.add(block);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
				}
			}
		} else {
			// The stream builder puts the summary block result from BlockResultBuilder first and
			// every block result after it, so the summary is printed before the individual blocks.
			Sequence<BlockResult> blockResults = printable.getStabilityResultManager().getBlockResults();
			Stream.Builder<BlockResult> builder = Stream.builder();
			builder.accept(BlockResultBuilder.getSummaryBlockResult(blockResults));
			blockResults.forEach(builder::accept);
			for (BlockResult blockResult : builder.build().toArray(BlockResult[]::new)){
				// blockResult is effectively final in each loop pass, so this supplier and every
				// table model built with it stay bound to the current block.
				Supplier<BlockResult> blockResultSupplier = () -> blockResult;
				TitleBlock titleBlock = new TitleBlock(blockResult.toString(), true, 12);
				blocks.add(titleBlock);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				int spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				// Each block starts with its unweighted actions table, built by
				// AllActions4TableModel from the block supplier.
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("actions_non_ponderees"), new AllActions4TableModel(printable, blockResultSupplier), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				List2<WallAction> actions = new SmartList();
				// In the block branch the only built-in action is the block upstream earth
				// pressure action. No downstream action is added, whatever the passive pressure
				// setting.
				actions.add(WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION);
				printable.getWallActions().stream().filter(action -> {
					CompiledLoad load = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
					if (load != null) return printable.getStage().isLoadEnabled(load.getSignature());
					else {
						ReadOnlyLoadGroup group = printable.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
						if (group != null) return printable.getStage().isLoadEnabled(group.getSignature());
						else return false;
					}
				}).filter(ReadOnlyWallAction::isEnabled).sorted(WallActionUtils.IDENTIFIER_COMPARATOR).forEach(actions::add);
				// Titles follow the single-wall rules, with the block upstream constant taking the
				// place of the upstream earth pressure action.
				for (WallAction action : actions){
					String title;
					if (action == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION) title = Resource.getLabel("poussee_sol_amont");
					else {
						WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
						if (location.isUpstream()) title = Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("amont") + ")";
						else if (location.isDownstream()) title = Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("aval") + ")";
						else title = Resource.getLabel("action") + " " + action.getIdentifier() + " (?)";
					}
					titleBlock = new TitleBlock(title, false, 10);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					if (action == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION) title = Resource.getLabel("diagramme_type_poussee");
					else {
						WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
						if (location.isUpstream()) title = Resource.getLabel("diagramme_type_poussee");
						else if (location.isDownstream()) title = Resource.getLabel("diagramme_type_butee");
						else title = "";
					}
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// The block diagram model receives both the block result supplier and the
					// action supplier.
					tableBlocks = TableBlock.truncateTableBlocks(title, new WallEarthPressureDiagramTableModel(printable, blockResultSupplier, () -> action), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					double resultantValue, resultantAngle, resultantX, resultantY;
					if (action == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION){
						resultantValue = Math.sqrt(Math.pow(blockResultSupplier.get().getPablockHk(), 2D) + Math.pow(blockResultSupplier.get().getPablockVk(), 2D));
						resultantAngle = PropertyPanelUtils.getResultantAngle(blockResultSupplier.get().getPablockHk(), blockResultSupplier.get().getPablockVk());
						// The block resultant is kept only when both coordinates of its
						// application point are numbers. Otherwise all four values become NaN and
						// the resultant lines are skipped.
						if (!Double.isNaN(blockResultSupplier.get().getPablockX()) && !Double.isNaN(blockResultSupplier.get().getPablockY())){
							resultantX = blockResultSupplier.get().getPablockX();
							resultantY = blockResultSupplier.get().getPablockY();
						} else {
							resultantValue = Double.NaN;
							resultantAngle = Double.NaN;
							resultantX = Double.NaN;
							resultantY = Double.NaN;
						}
					} else {
						// Other actions are looked up among this block's own torsors, matched by
						// identity with the action.
						WallLoadTorsor torsor = blockResultSupplier.get().getBlockTorsors().stream().filter(aTorsor -> aTorsor.getAction() == action).findAny().orElse(null);
						if (torsor != null){
							resultantValue = Math.sqrt(Math.pow(torsor.getHk(), 2D) + Math.pow(torsor.getVk(), 2D));
							resultantAngle = PropertyPanelUtils.getResultantAngle(torsor.getHk(), torsor.getVk());
							resultantX = torsor.getX();
							resultantY = torsor.getY();
						} else {
							resultantValue = Double.NaN;
							resultantAngle = Double.NaN;
							resultantX = Double.NaN;
							resultantY = Double.NaN;
						}
					}
					resultantValue = PropertyPanelUtils.getSystemUnitDependantFormatter(printable.getStage().getProject()).truncate(resultantValue);
					resultantAngle = PropertyPanel.ANGLE_FORMATTER.truncate(resultantAngle);
					resultantX = PropertyPanel.METER_FORMATTER.truncate(resultantX);
					resultantY = PropertyPanel.METER_FORMATTER.truncate(resultantY);
					if (!Double.isNaN(resultantValue)){
						textBlock = new TextBlock("resultante", Double.toString(resultantValue));
						blocks.add(textBlock);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						if (resultantValue != 0D){
							textBlock = new TextBlock("angle_horizontale_resultante", Double.toString(resultantAngle));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
							textBlock = new TextBlock("point_application", Double.toString(resultantX) + " / " + Double.toString(resultantY));
							blocks.add(textBlock);
							totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
						}
					}
				}
				spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
				// The combination summary for this block uses AllCombinations3TableModel with the
				// block supplier.
				tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("taux_mobilisation2"), new AllCombinations3TableModel(printable, blockResultSupplier), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE);
				for (Block block : tableBlocks){
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
				}
				// Combination results are taken from the block result itself rather than from the
				// result manager.
				for (CombinationResult2 combinationResult : blockResult.getCombinationResults()){
					titleBlock = new TitleBlock(combinationResult.getCombination().getName() + " (" + combinationResult.getCombination().getLimitState().toString() + ")", false, 14);
					blocks.add(titleBlock);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					// summary is true for the block whose identifier is 0, and staticBalance is
					// true for STATIC_BALANCE blocks. summary goes to all five table models, while
					// staticBalance goes only to the fourth.
					boolean summary = blockResultSupplier.get() != null && blockResultSupplier.get().getIdentifier() == 0;
					boolean staticBalance = blockResultSupplier.get() != null && blockResultSupplier.get().getBalanceType() == BalanceType.STATIC_BALANCE;
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					// Every block combination prints the same five tables in a fixed order. Each
					// one is split against the space left, like the other tables.
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("torseur_combine_excentre_bloc"), new CombinationResult13TableModel(printable, combinationResult, summary), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("torseur_combine_centre_bloc"), new CombinationResult17TableModel(printable, combinationResult, summary), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("verification_glissement"), new CombinationResult14TableModel(printable, combinationResult, summary), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("verification_renversement"), new CombinationResult15TableModel(printable, combinationResult, summary, staticBalance), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
					spaceLeft = Page.HEIGHT_ALL_LINES_PORTRAIT - totalHeight;
					tableBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("verification_compression"), new CombinationResult16TableModel(printable, combinationResult, summary), ProjectUtils.MAX_ROWS_COUNT_IN_TABLE_PORTRAIT, spaceLeft / Page.HEIGHT_PER_LINE, true);
					for (Block block : tableBlocks){
						blocks.add(block);
						totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
					}
				}
			}
		}
		// All wall results, from either branch, go into a single print item whose page title is
		// the resolved resultat_mur label.
		return new WallResultsPrintItem(printable, Resource.getLabel("mur"), PageUtils.layoutDataPageBlocks(printable, blocks, 1, Resource.getLabel("resultat_mur")));
	}
}
