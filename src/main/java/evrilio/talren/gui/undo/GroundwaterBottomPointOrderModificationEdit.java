/*
 * Records a reordering of a stage's groundwater bottom points. Undo and redo both clear the
 * stage's points and add them back one by one. Undo uses the sequence read from the stage at
 * construction, and redo uses the array supplied by the caller. The edit must therefore be created
 * while the stage still holds the old order.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

public class GroundwaterBottomPointOrderModificationEdit extends IndependantTalrenEdit {
	private final Sequence<GroundwaterBottomPoint> oldGroundwaterBottomPoints;
    private final GroundwaterBottomPoint[] newGroundwaterBottomPoints;

	private final Stage stage;

    public GroundwaterBottomPointOrderModificationEdit(final GroundwaterBottomPoint[] newGroundwaterBottomPoints,
                                               final Stage stage) {
		// Read before any change, this is the order that undo restores.
		this.oldGroundwaterBottomPoints = stage.getGroundwaterBottomPoints();
        this.newGroundwaterBottomPoints = newGroundwaterBottomPoints;

        this.stage = stage;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        stage.removeGroundwaterBottomPoints();
        for (GroundwaterBottomPoint groundwaterBottomPoint : oldGroundwaterBottomPoints)
            stage.addGroundwaterBottomPoint(groundwaterBottomPoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        // Removing everything first leaves the stage with exactly the array's points in array
        // order, with no leftovers; for an array [c, a, b] the stage ends with c, a, b.
        stage.removeGroundwaterBottomPoints();
        for (GroundwaterBottomPoint groundwaterBottomPoint : newGroundwaterBottomPoints)
            stage.addGroundwaterBottomPoint(groundwaterBottomPoint);

        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_ordre_point_fond_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_fond_nappe_reordonnes");
    }

}
