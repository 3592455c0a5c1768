/*
 * Leaf node for one ungrouped linear load, with a two-state check box tied to the situation.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.XQLoadActivationEdit;

public class XQLinearLoadNode
		extends AbstractXQLeafActivationNode<CompiledLinearLoad> {

	public XQLinearLoadNode(final CompiledLinearLoad load,
			final XQAllLinearLoadsNode parent, final Situation situation) {
		super(load, parent, situation);
	}

	@Override
	protected TristateState getState() {
		// The state is read from the situation on every call rather than stored in the node.
		return getSituation().isLoadEnabledForXQ(getActivable().getSignature())//
				? (TristateState.SELECTED)
				: (TristateState.DESELECTED);
	}

	@Override
	protected void iterateState() {
		// Toggling applies a new XQLoadActivationEdit through doo() and records what doo() returns
		// in the undo manager.
		MainFrame.getMainFrame().getUndoManager()
				.addEdit(new XQLoadActivationEdit(getActivable(),
						getSituation()).doo());
	}
}
