package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.LoadActivationEdit;

/**
 * Leaf checkbox node showing whether one linear load is enabled in the given stage.
 */
public class LinearLoadNode extends AbstractLeafActivationNode<CompiledLinearLoad> {

	public LinearLoadNode(CompiledLinearLoad linearLoad, AllLinearLoadsNode parent, Stage stage) {

		super(linearLoad, parent, stage);
	}

	/**
	 * The stage is asked on every call, keyed by the load's signature. The checkbox holds no state
	 * of its own, so it follows undo and redo of the edit.
	 */
	@Override
	protected TristateState getState() {

		// Only two states are possible here; a leaf never reports a mixed state.
		return getStage().isLoadEnabled(getActivable().getSignature()) ? TristateState.SELECTED : TristateState.DESELECTED;
	}

	@Override
	protected void iterateState() {

		// The toggle goes through an undoable edit; doo() applies it, and its result is registered
		// so it can be undone.
		MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit(getActivable(), getStage()).doo());
	}
}
