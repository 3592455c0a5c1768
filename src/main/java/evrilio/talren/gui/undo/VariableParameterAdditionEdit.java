/*
 * Records adding a variable parameter to a situation at a given position. redo inserts it at that
 * index and undo removes it again. The index is the one the caller passed in and is reused
 * unchanged on every redo. The labels carry no name, so every addition of this kind reads the same
 * in the history.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariableParameter;

public class VariableParameterAdditionEdit extends IndependantTalrenEdit {
    private final VariableParameter variableParameter;
    private final Situation situation;
    private final int index;

    public VariableParameterAdditionEdit(VariableParameter variableParameter, Situation situation, int index) {
        this.variableParameter = variableParameter;
        this.situation = situation;
        this.index = index;
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        situation.removeVariableParameter(variableParameter);
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        situation.addVariableParameter(variableParameter, index);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_parametre_variable");
    }

    public String getDoneMessage() {
        return Resource.getLabel("parametre_variable_cree");
    }
}
