/*
 * Records a move of a groundwater point: the constructor reads the current x and y as the old
 * location, undo sets that location back and redo applies the new one.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;

public class GroundwaterPointModificationEdit extends IndependantTalrenEdit {
    private final GroundwaterPoint groundwaterPoint;

    private final Point2D oldCoordinates;
    private final Point2D newCoordinates;

    public GroundwaterPointModificationEdit(final GroundwaterPoint groundwaterPoint,
                                            final Point2D newCoordinates) {
        this.groundwaterPoint = groundwaterPoint;

        // Copied into a new Point2D.Double from the values read now, so the edit must be built
        // before the point moves; otherwise the old and new locations would be the same place.
        this.oldCoordinates = new Point2D.Double(groundwaterPoint.getX(), groundwaterPoint.getY());
        this.newCoordinates = newCoordinates;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        groundwaterPoint.setLocation(oldCoordinates);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        groundwaterPoint.setLocation(newCoordinates);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_nappe_deplace");
    }

}
