/*
 * Records adding one groundwater point to a stage at a chosen position. Redo inserts the point at
 * the index given by the caller. Undo clears the panel's selection if it is this point and then
 * removes the point from the stage.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class GroundwaterPointAdditionEdit extends IndependantTalrenEdit {
	private final GroundwaterPoint groundwaterPoint;
	private final Stage stage;
	private final int index;

    public GroundwaterPointAdditionEdit(final GroundwaterPoint groundwaterPoint,
										final Stage stage, int index) {
        this.groundwaterPoint = groundwaterPoint;
        this.stage = stage;
		this.index = index;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        // Compared by identity, so only this very object is deselected.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == groundwaterPoint)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

        stage.removeGroundwaterPoint(groundwaterPoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        // The same index is reused on every redo, so with the earlier points unchanged the point
        // returns to its first slot; for example, index 0 puts it first.
        stage.addGroundwaterPoint(groundwaterPoint, index);
        done = true;
    }


    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_point_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_nappe_cree");
    }
}
