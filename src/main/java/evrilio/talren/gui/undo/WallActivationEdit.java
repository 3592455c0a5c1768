/*
 * Records toggling whether a wall is enabled in a stage. The current state is read at construction
 * and the new state is its opposite. redo applies the new state and undo the old one; each sets an
 * explicit value rather than flipping the current one.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.Wall;

public class WallActivationEdit extends IndependantTalrenEdit {
    private final Wall wall;
    private final String wallName;
    private final Stage stage;
    private final boolean oldState;
    private final boolean newState;

    public WallActivationEdit(Wall wall, Stage stage) {
        this.wall = wall;
        wallName = wall.getName();
        this.stage = stage;
        oldState = stage.isWallEnabled(wall);
        newState = ! oldState;
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        stage.setWallEnabled(wall, oldState);
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        stage.setWallEnabled(wall, newState);
        done = true;
    }

    public String getPresentationName() {
        // The label follows the new state: if the wall was disabled at construction, newState is
        // true and the activation label is used.
        return Resource.getLabel(newState ? "activer_mur" : "desactiver_mur", new String[]{"%m", wallName});
    }

    public String getDoneMessage() {
        return Resource.getLabel(newState ? "mur_active" : "mur_desactive");
    }
}
