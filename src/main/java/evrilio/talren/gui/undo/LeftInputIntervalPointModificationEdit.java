/*
 * Records a move of the situation's left input interval point together with the entered flags of
 * its x and y coordinates. The constructor saves the old coordinates and notes which coordinates
 * were not yet entered. redo sets the new point and marks those coordinates entered; undo restores
 * the old point and unmarks only them. A coordinate the user had already entered keeps its flag in
 * both directions.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class LeftInputIntervalPointModificationEdit extends IndependantTalrenEdit {

    private final Situation situation;
    private final Point2D oldCoordinates;
    private final Point2D newCoordinates;
    /**
     * True when x was not entered at construction; only then does this edit toggle the x flag.
     * Example: x entered and y not, so redo sets only the y flag to true and undo sets only it
     * back to false.
     */
    private final boolean enablingEditForX;
    private final boolean enablingEditForY;

    public LeftInputIntervalPointModificationEdit(Situation situation,
                                                  Point2D newCoordinates) {
        this.situation = situation;
        oldCoordinates = new Point2D.Double(situation.getLeftInputIntervalPointX(),
                                            situation.getLeftInputIntervalPointY());
        this.newCoordinates = newCoordinates;
        enablingEditForX = !situation.isLeftInputIntervalPointXEntered();
        enablingEditForY = !situation.isLeftInputIntervalPointYEntered();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;

        // The old point is set before the flags are reset, matching redo, which also writes
        // coordinates before flags.
        situation.setLeftInputIntervalPoint(oldCoordinates);
        if (enablingEditForX) situation.setLeftInputIntervalPointXEntered(false);
        if (enablingEditForY) situation.setLeftInputIntervalPointYEntered(false);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        situation.setLeftInputIntervalPoint(newCoordinates);
        if (enablingEditForX) situation.setLeftInputIntervalPointXEntered(true);
        if (enablingEditForY) situation.setLeftInputIntervalPointYEntered(true);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_gauche_intervalle_entree");
    }

    public String getDoneMessage() {
        return Resource.getLabel("point_gauche_intervalle_entree_modifie");
    }
}
