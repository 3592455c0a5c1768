/*
 * Records a move of a situation's imposed passage point together with its entered flags. The
 * constructor reads the current point as the old one and notes which coordinates were not yet
 * entered. Redo sets the new point and marks just those coordinates as entered, and undo restores
 * the old point and clears just those flags again.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class ImposedPassagePointModificationEdit extends IndependantTalrenEdit {
	private final Situation situation;

    private final Point2D oldCoordinates;
    private final Point2D newCoordinates;
	private final boolean enablingEditForX;
	private final boolean enablingEditForY;

    public ImposedPassagePointModificationEdit(final Situation situation,
                                          final Point2D newCoordinates) {
        this.situation = situation;

        this.oldCoordinates = new Point2D.Double(situation.getImposedPassagePointX(),
				situation.getImposedPassagePointY());
        this.newCoordinates = newCoordinates;

		// True only when X is not entered now; an X that was already entered keeps its flag on
		// both undo and redo.
		enablingEditForX = !situation.isImposedPassagePointXEntered();
		enablingEditForY = !situation.isImposedPassagePointYEntered();
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        situation.setImposedPassagePoint(oldCoordinates);
		// Example: with X entered and Y not, undo clears only the Y flag.
		if (enablingEditForX)
			situation.setImposedPassagePointXEntered(false);
		if (enablingEditForY)
			situation.setImposedPassagePointYEntered(false);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        situation.setImposedPassagePoint(newCoordinates);
		if (enablingEditForX)
			situation.setImposedPassagePointXEntered(true);
		if (enablingEditForY)
			situation.setImposedPassagePointYEntered(true);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_passage_impose");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_passage_impose_modifie");
    }

}
