/*
 * Spreads a 26-column nail table over four sub-models that share the project's compiled nail
 * sequence. The sequence is fetched once, at construction. Each raw column index is routed to one
 * sub-model with a local index.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ProjectUtils;

public class NailTableModel extends SummaryWizardMultiTableModel {
	private final NailTableModel1 nailTableModel1;
	private final NailTableModel2 nailTableModel2;
	private final NailTableModel3 nailTableModel3;
	private final NailTableModel4 nailTableModel4;
	
	public NailTableModel() {
		Sequence<CompiledNail> compiledNails = ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class);

		nailTableModel1 = new NailTableModel1(compiledNails);
		nailTableModel2 = new NailTableModel2(compiledNails);
		nailTableModel3 = new NailTableModel3(compiledNails);
		nailTableModel4 = new NailTableModel4(compiledNails);
	}

	@Override
	protected TableModelPointer getTableModelPointer(int rawColumnIndex) {
		// Raw indexes 0–10 go to model 1 unchanged. 11–15 subtract 9, 16–23 subtract 14, and 24
		// and up subtract 22. So each later model's first column lands at index 2, e.g. 11→2,
		// 16→2, 24→2 and 25→3.
		if (rawColumnIndex < 11) {
			return new TableModelPointer(nailTableModel1, rawColumnIndex);
		} else if (rawColumnIndex < 16) {
			return new TableModelPointer(nailTableModel2, rawColumnIndex - 9);
		} else if (rawColumnIndex < 24) {
			return new TableModelPointer(nailTableModel3, rawColumnIndex - 14);
		} else {
			return new TableModelPointer(nailTableModel4, rawColumnIndex - 22);
		}
	}

	@Override
	protected DirectTableModel[] getTableModels() {
		return new DirectTableModel[]{nailTableModel1, nailTableModel2, nailTableModel3, nailTableModel4};
	}

	@Override
	public int getColumnCount() {
		return 26;
	}
}
