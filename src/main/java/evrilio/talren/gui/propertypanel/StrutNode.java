package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;

/**
 * Tree leaf toggling one compiled strut on or off for a single stage.
 */
public class StrutNode extends AbstractLeafActivationNode<CompiledStrut> {

	/**
	 * Constructor.
	 * @param strut		Compiled strut shown by this node
	 * @param parent	Parent node
	 * @param stage		Stage the activation applies to
	 */
	public StrutNode(CompiledStrut strut, AllStrutsNode parent, Stage stage) {
		super(strut, parent, stage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected TristateState getState() {

		return getStage().isReinforcementEnabled(getActivable().getSignature()) ? TristateState.SELECTED : TristateState.DESELECTED;
	}

	@Override
	protected void iterateState() {

		// The edit is applied by doo() before it is registered, so undo history and stage state
		// change together.
		MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementActivationEdit(getActivable(), getStage()).doo());
	}
}
