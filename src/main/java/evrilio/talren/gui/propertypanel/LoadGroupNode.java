package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.LoadActivationEdit;

/**
 * Represents a load group in the tree of {@link AllLoadGroupsNode}.
 */
public class LoadGroupNode extends AbstractLeafActivationNode<LoadGroup> {

    public LoadGroupNode(final LoadGroup loadGroup, final AllLoadGroupsNode parent, final Stage stage) {
        super(loadGroup, parent, stage);
    }

    /**
     * Returns the group state.
     * 
     * @return {@link TristateState#SELECTED} if the group is enabled.
     *         {@link TristateState#DESELECTED} otherwise.
     */
    @Override
    protected TristateState getState() {
        // The state is read from the stage by the group's signature, not stored in the node, so it
        // always reflects the stage after undo or redo.
        return getStage().isLoadEnabled(getActivable().getSignature()) ? TristateState.SELECTED
                : TristateState.DESELECTED;
    }

    /**
     * Iterates the group states.
     */
    @Override
    protected void iterateState() {
        // The toggle goes through an undoable edit that is applied at once by doo() and then
        // registered, so the click can be undone.
        MainFrame.getMainFrame().getUndoManager()
                .addEdit(new LoadActivationEdit(getActivable(), getStage()).doo());
    }

}
