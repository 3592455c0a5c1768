/*
 * Leaf node for one ungrouped distributed load; its check box state and its toggle both go through
 * the situation.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.XQLoadActivationEdit;

public class XQDistributedLoadNode
		extends AbstractXQLeafActivationNode<CompiledDistributedLoad> {

	public XQDistributedLoadNode(final CompiledDistributedLoad load,
			final XQAllDistributedLoadsNode parent,
			final Situation situation) {
		super(load, parent, situation);
	}

	@Override
	protected TristateState getState() {
		// Shown as SELECTED when the situation enables the load's signature for XQ, otherwise
		// DESELECTED; it never reports the indeterminate state.
		return getSituation().isLoadEnabledForXQ(getActivable().getSignature())//
				? (TristateState.SELECTED)
				: (TristateState.DESELECTED);
	}

	@Override
	protected void iterateState() {
		// Toggling builds an XQLoadActivationEdit for this load and situation, runs doo() on it,
		// and registers the returned edit with the main frame's undo manager.
		MainFrame.getMainFrame().getUndoManager()
				.addEdit(new XQLoadActivationEdit(getActivable(),
						getSituation()).doo());
	}
}
