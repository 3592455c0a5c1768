package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;

/**
 * Le noeud representant une Anchor du projet
 * ayant une incidence sur une etape donnee.
 *
 */
public class AnchorNode extends AbstractLeafActivationNode<CompiledAnchor> {
	/**
	 * Constructeur.
	 * @param anchor l'Anchor du projet que represente ce noeud
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 */
	public AnchorNode(final CompiledAnchor anchor, final AllAnchorsNode parent, final Stage stage) {
		super(anchor, parent, stage);
	}

	@Override
	protected TristateState getState() {
		// The checkbox state follows whether the stage enables this anchor's signature; a leaf
		// shows no partial state.
		return getStage().isReinforcementEnabled(getActivable().getSignature())
				? TristateState.SELECTED
				: TristateState.DESELECTED;
	}

	@Override
	protected void iterateState() {
		// A click toggles the activation through an undoable edit instead of setting the state
		// directly, so the change can be undone.
		MainFrame.getMainFrame().getUndoManager().addEdit(new
				ReinforcementActivationEdit(getActivable(), getStage()).doo());
	}
}
