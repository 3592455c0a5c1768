/*
 * Records a change of the situation's limit emergence abscissa along with its entered flag. The
 * constructor reads the old value and whether it was already entered. redo writes the new abscissa
 * and, if the value was not yet entered, marks it entered. undo writes the old value back and
 * clears the flag only in that same case.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class LimitEmergenceAbscissaModificationEdit extends IndependantTalrenEdit {

    private final Situation situation;
    private final double oldAbscissa;
    private final double newAbscissa;
    private final boolean enablingEdit;

    public LimitEmergenceAbscissaModificationEdit(Situation situation,
                                                  double newAbscissa) {
        this.situation = situation;
        oldAbscissa = situation.getLimitEmergenceAbscissa();
        this.newAbscissa = newAbscissa;

        // True only if the abscissa was not yet entered. For example, an abscissa entered before
        // this edit keeps its flag set to true through both undo and redo.
        enablingEdit = !situation.isLimitEmergenceAbscissaEntered();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;

        situation.setLimitEmergenceAbscissa(oldAbscissa);
        if (enablingEdit) situation.setLimitEmergenceAbscissaEntered(false);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        situation.setLimitEmergenceAbscissa(newAbscissa);
        if (enablingEdit) situation.setLimitEmergenceAbscissaEntered(true);

        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("modifier_abscisse_emergence_limite");
    }

    public String getDoneMessage() {
        return Resource.getLabel("abscisse_emergence_limite_modifiee");
    }
}
