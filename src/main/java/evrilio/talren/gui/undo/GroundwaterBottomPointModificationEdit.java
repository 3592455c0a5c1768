/*
 * Records one move of a groundwater bottom point so it can be undone and redone: the constructor
 * reads the point's current x and y as the old location, undo puts that location back and redo
 * applies the new one. The edit must be built before the point is moved, or the old and new
 * locations would be the same.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterBottomPoint;

public class GroundwaterBottomPointModificationEdit extends IndependantTalrenEdit {
	private final GroundwaterBottomPoint groundwaterBottomPoint;

    private final Point2D oldCoordinates;
    private final Point2D newCoordinates;

    public GroundwaterBottomPointModificationEdit(final GroundwaterBottomPoint groundwaterBottomPoint,
                                          final Point2D newCoordinates) {
        this.groundwaterBottomPoint = groundwaterBottomPoint;

        // Copied into a new Point2D.Double from the values read now, so this holds the location
        // before the move.
        this.oldCoordinates = new Point2D.Double(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY());
        this.newCoordinates = newCoordinates;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        groundwaterBottomPoint.setLocation(oldCoordinates);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        groundwaterBottomPoint.setLocation(newCoordinates);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_fond_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_fond_nappe_deplace");
    }

}
