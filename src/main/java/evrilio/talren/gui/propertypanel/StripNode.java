package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;

/**
 * A node representing a unique CompiledStrip to activate or deactivate.
 */
public class StripNode extends AbstractLeafActivationNode<CompiledStrip>
{
	/**
	 * Constructor.
	 * @param strip The unique CompiledStrip on which to act.
	 * @param parent The parent.
	 * @param stage The stage on which the state of the reinforcements must be checked.
	 */
	public StripNode(CompiledStrip strip, AllStripsNode parent, Stage stage)
	{
		super(strip, parent, stage);
	}
	
	/**
	 * Returns the state of this strip node.
	 * @return The state of this strip node.
	 */
	@Override protected TristateState getState()
	{
		// A strip node is never partially selected: the state only depends on whether this strip's
		// signature is enabled in the stage.
		return getStage().isReinforcementEnabled(getActivable().getSignature()) ?
			TristateState.SELECTED : TristateState.DESELECTED;
	}
	
	/**
	 * Change the state of this node in the model.
	 */
	@Override protected void iterateState()
	{
		// The edit is applied first with doo and then recorded, so undo reverses a change already
		// made to the model.
		MainFrame.getMainFrame().getUndoManager().addEdit(
			new ReinforcementActivationEdit(getActivable(), getStage()).doo());
	}
}
