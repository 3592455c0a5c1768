/*
 * A tree leaf that shows whether a stage enables one reinforcement group, looked up by the group's
 * signature.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ReinforcementGroup;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;

public class ReinforcementGroupNode extends AbstractLeafActivationNode<ReinforcementGroup> {

	public ReinforcementGroupNode(ReinforcementGroup reinforcementGroup, AllReinforcementGroupsNode parent, Stage stage) {
		super(reinforcementGroup, parent, stage);
	}

	@Override
	protected TristateState getState() {
		return (getStage().isReinforcementEnabled(getActivable().getSignature())
				? TristateState.SELECTED : TristateState.DESELECTED);
	}

	@Override
	protected void iterateState() {
		// Toggling goes through a ReinforcementActivationEdit, which is registered with the main
		// frame's undo manager.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new ReinforcementActivationEdit(getActivable(), getStage()).doo());
	}

}
