/*
 * Leaf node for one load group; the group's signature, not those of its loads, drives the check
 * box and the toggle.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.XQLoadActivationEdit;

public class XQLoadGroupNode extends AbstractXQLeafActivationNode<LoadGroup> {

	public XQLoadGroupNode(final LoadGroup loadGroup,
			final XQAllLoadGroupsNode parent, final Situation situation) {
		super(loadGroup, parent, situation);
	}

	@Override
	protected TristateState getState() {
		// Two states only: SELECTED when the situation enables the group's signature for XQ,
		// otherwise DESELECTED.
		return getSituation().isLoadEnabledForXQ(getActivable().getSignature())//
				? (TristateState.SELECTED)
				: (TristateState.DESELECTED);
	}

	@Override
	protected void iterateState() {
		// The group is toggled through doo() on a new XQLoadActivationEdit, and the returned edit
		// goes to the undo manager.
		MainFrame.getMainFrame().getUndoManager()
				.addEdit(new XQLoadActivationEdit(getActivable(),
						getSituation()).doo());
	}
}
