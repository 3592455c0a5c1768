/*
 * Records a move of one range point to new coordinates. The constructor copies the point's current
 * x and y into a fresh Point2D.Double, so the old position stays fixed however the point moves
 * later. redo applies the new coordinates and undo the saved old ones, both through setLocation.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureRangePoint;

public class InterstitialPressureRangePointModificationEdit extends IndependantTalrenEdit {

    private final InterstitialPressureRangePoint interstitialPressureRangePoint;
    private final Point2D oldCoordinates;
    private final Point2D newCoordinates;

    public InterstitialPressureRangePointModificationEdit(
            InterstitialPressureRangePoint interstitialPressureRangePoint,
            Point2D newCoordinates) {
        this.interstitialPressureRangePoint = interstitialPressureRangePoint;
        // The point must still be at its old position when the edit is built, because this copy is
        // the only record of where undo sends it.
        oldCoordinates = new Point2D.Double(interstitialPressureRangePoint.getX(),
                   interstitialPressureRangePoint.getY());
        // The caller's object is stored rather than copied, so it should not be changed after the
        // edit is built.
        this.newCoordinates = newCoordinates;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;
        interstitialPressureRangePoint.setLocation(oldCoordinates);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        interstitialPressureRangePoint.setLocation(newCoordinates);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_recherche");
    }

    public String getDoneMessage() {
        return Resource.getLabel("point_recherche_deplace");
    }
}
