/*
 * Records a change of a groundwater point's angle: the constructor reads the current angle as the
 * old value, undo restores it and redo sets the new one. Build the edit before changing the angle,
 * so that the old value is the angle from before the change.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;

public class GroundwaterPointAngleModificationEdit extends IndependantTalrenEdit {
    private final GroundwaterPoint groundwaterPoint;

    private final double oldValue;
    private final double newValue;

    public GroundwaterPointAngleModificationEdit(final GroundwaterPoint groundwaterPoint, final double newValue) {
        this.groundwaterPoint = groundwaterPoint;

        // Example: an angle of 30 read here with newValue 45 means undo sets 30 and redo sets 45.
        this.oldValue = groundwaterPoint.getAngle();
        this.newValue = newValue;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        groundwaterPoint.setAngle(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        groundwaterPoint.setAngle(newValue);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_angle_point_nappe");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("angle_point_nappe_modifie");
    }

}
