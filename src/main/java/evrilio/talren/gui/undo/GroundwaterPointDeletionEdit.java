/*
 * Records deleting one groundwater point from a stage while keeping its position. The constructor
 * finds the point's index in the stage's list. Redo deselects the point if it is selected and
 * removes it, and undo inserts it back at that index.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class GroundwaterPointDeletionEdit extends IndependantTalrenEdit {

    private final GroundwaterPoint groundwaterPoint;
	private final Stage stage;
	private final int index;

	public GroundwaterPointDeletionEdit(final GroundwaterPoint groundwaterPoint,
										final Stage stage) {
		this.groundwaterPoint = groundwaterPoint;
		this.stage = stage;
		// Must run before the point is removed; for a point that is third in the list the index is
		// 2, and undo reinserts it at 2.
		this.index = stage.getGroundwaterPoints().indexOf2(groundwaterPoint);
	}


	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
		done = false;

		stage.addGroundwaterPoint(groundwaterPoint, index);
	}

	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == groundwaterPoint)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

		stage.removeGroundwaterPoint(groundwaterPoint);
		done = true;
	}

    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_point_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_nappe_supprime");
    }

}
