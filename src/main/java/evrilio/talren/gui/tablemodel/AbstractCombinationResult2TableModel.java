package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult2;

/**
 * Detailed results of one combination for one block of the wall's internal stability: the
 * subclasses choose the lines. In a summary the values are the maxima over the blocks and the
 * symbols say so.
 */
public abstract class AbstractCombinationResult2TableModel extends AbstractCombinationResultTableModel {

	protected final CombinationResult2 combinationResult;
	/**
	 * Whether the table sums up all the blocks (the symbols then carry "max").
	 */
	protected final boolean summary;

	/**
	 * Fills the table through {@link #supplyLines()}, once the fields are set.
	 */
	protected AbstractCombinationResult2TableModel(final Situation situation, final CombinationResult2 combinationResult,
			final boolean summary) {
		super(situation);
		this.combinationResult = combinationResult;
		this.summary = summary;
		// This runs last, so supplyLines sees both combinationResult and summary. Fields declared
		// in a subclass are still null, zero or false while it runs.
		supplyLines();
	}

	/**
	 * Adds the lines of the table to {@link #lines}; called once, by the constructor.
	 */
	protected abstract void supplyLines();
}
