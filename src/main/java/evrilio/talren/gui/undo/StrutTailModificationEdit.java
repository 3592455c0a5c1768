/*
 * Records a change of a real strut's angle. The current angle is read at construction as the value
 * undo puts back, and redo sets the angle passed in. The strut's name is captured at the same
 * time, so the label keeps the name the strut had when the edit was made.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrut;

public class StrutTailModificationEdit extends IndependantTalrenEdit {
    private final RealStrut strut;
    private final String strutName;
    private final double oldAngle;
    private final double newAngle;

    public StrutTailModificationEdit(RealStrut strut, double newAngle) {
        this.strut = strut;
        strutName = strut.getName();
        oldAngle = strut.getAngle();
        this.newAngle = newAngle;
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        strut.setAngle(oldAngle);
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        strut.setAngle(newAngle);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("modifier_buton", new String[]{"%b", strutName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("buton_modifie");
    }
}
