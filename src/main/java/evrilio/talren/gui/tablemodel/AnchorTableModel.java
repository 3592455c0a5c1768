/*
 * Presents anchors as one 14-column table by joining two direct table models that share the
 * current project's compiled-anchor sequence. Raw column indices below 10 go unchanged to
 * AnchorTableModel1, matching its ten columns, and higher indices are passed to AnchorTableModel2
 * with a shifted index.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.ProjectUtils;

public class AnchorTableModel extends SummaryWizardMultiTableModel {

	private final AnchorTableModel1 anchorTableModel1;
	private final AnchorTableModel2 anchorTableModel2;

	public AnchorTableModel() {
		// Both sub-models get the same sequence instance, so their rows stay aligned.
		Sequence<CompiledAnchor> compiledAnchors = ProjectUtils.getProject().getCompiledReinforcements(CompiledAnchor.class);
		anchorTableModel1 = new AnchorTableModel1(compiledAnchors);
		anchorTableModel2 = new AnchorTableModel2(compiledAnchors);
	}

	@Override
	protected TableModelPointer getTableModelPointer(int rawColumnIndex) {
		if (rawColumnIndex < 10) {
			return new TableModelPointer(anchorTableModel1, rawColumnIndex);
		} else {
			return new TableModelPointer(anchorTableModel2, rawColumnIndex - 8);
		}
	}

	@Override
	protected DirectTableModel[] getTableModels() {
		return new DirectTableModel[] {anchorTableModel1, anchorTableModel2};
	}

	@Override
	public int getColumnCount() {
		return 14;
	}
}
