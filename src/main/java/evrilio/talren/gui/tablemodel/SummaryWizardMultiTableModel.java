/*
 * Base for summary-wizard multi-table models that gives rows no text summary and offers no
 * sorters.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.model.DirectTableModel;

public abstract class SummaryWizardMultiTableModel extends MultiTableModel {

	@Override
	public String getStringForRow(final int rowIndex) {
		return "";
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		return new DirectTableModel.Sorter<?>[] { };
	}
	
}
