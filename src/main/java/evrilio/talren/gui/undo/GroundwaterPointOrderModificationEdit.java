/*
 * Records a reordering of a stage's groundwater points. Undo and redo each remove all the stage's
 * points and add them back in turn. Undo takes them from the sequence read at construction and
 * redo from the caller's array, so the edit must be built while the old order is still on the
 * stage.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

public class GroundwaterPointOrderModificationEdit extends IndependantTalrenEdit {
	private final Sequence<GroundwaterPoint> oldGroundwaterPoints;
	private final GroundwaterPoint[] newGroundwaterPoints;

	private final Stage stage;

    public GroundwaterPointOrderModificationEdit(final GroundwaterPoint[] newGroundwaterPoints,
                                               final Stage stage) {
		this.oldGroundwaterPoints = stage.getGroundwaterPoints();
        this.newGroundwaterPoints = newGroundwaterPoints;

        this.stage = stage;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        stage.removeGroundwaterPoints();
        for (GroundwaterPoint groundwaterPoint : oldGroundwaterPoints)
            stage.addGroundwaterPoint(groundwaterPoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        // Clearing first means the stage ends with exactly the array's points in array order; an
        // array [b, a] leaves b and then a.
        stage.removeGroundwaterPoints();
        for (GroundwaterPoint groundwaterPoint : newGroundwaterPoints)
            stage.addGroundwaterPoint(groundwaterPoint);

        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_ordre_point_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_nappe_reordonnes");
    }

}
