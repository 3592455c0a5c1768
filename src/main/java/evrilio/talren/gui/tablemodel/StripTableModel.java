/*
 * Joins two strip table models, built over one shared sequence of compiled strips, into one
 * sixteen-column view by mapping each raw column index to a model and a local column.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.ProjectUtils;

public class StripTableModel extends SummaryWizardMultiTableModel {
	
	private final StripTableModel1 stripTableModel1;
	private final StripTableModel2 stripTableModel2;
		
	public StripTableModel() {
		Sequence<CompiledStrip> compiledStrips = ProjectUtils.getProject().getCompiledReinforcements(CompiledStrip.class);
		this.stripTableModel1 = new StripTableModel1(compiledStrips);
		this.stripTableModel2 = new StripTableModel2(compiledStrips);
	}
	
	@Override
	protected TableModelPointer getTableModelPointer(int rawColumnIndex) {
		// Raw columns 0 to 10 keep their index in the first model. Raw 11 to 15 map to columns 2
		// to 6 of the second, since raw 11 minus 9 is 2.
		if(rawColumnIndex < 11) {
			return new TableModelPointer(this.stripTableModel1, rawColumnIndex);
		}
		else {
			return new TableModelPointer(this.stripTableModel2, rawColumnIndex - 9);
		}
	}

	@Override
	protected DirectTableModel[] getTableModels() {
		return new DirectTableModel[] {this.stripTableModel1, this.stripTableModel2};
	}
	
	@Override
	public int getColumnCount() {
		return 16;
	}
}
