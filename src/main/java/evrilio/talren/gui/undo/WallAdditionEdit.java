/*
 * Records adding a wall to the project. redo stores the wall memory, adds the wall and
 * synchronizes the walls. undo clears the graphical selection if it is this wall, removes the
 * wall, synchronizes and restores the memory stored by redo. The wall name is captured at
 * construction for the label.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;

public class WallAdditionEdit extends IndependantTalrenEdit {
    private final Wall wall;
    private final String wallName;
    private final WallMemory wallMemory;

    public WallAdditionEdit(Wall wall) {
        this.wall = wall;
        wallName = wall.getName();
        wallMemory = new WallMemory();
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;

        // Cleared before removal so the panel does not keep selected a wall that has left the
        // project.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == wall)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        ProjectUtils.getProject().removeWall(wall);
        ProjectUtils.getProject().synchronizeWalls();
        wallMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        wallMemory.store();
        ProjectUtils.getProject().addWall(wall);
        ProjectUtils.getProject().synchronizeWalls();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_mur", new String[]{"%m", wallName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("mur_cree");
    }
}
