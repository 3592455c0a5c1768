/*
 * Records removing a variable parameter from a situation: redo removes it and undo puts it back at
 * the position it held when the edit was built.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariableParameter;

public class VariableParameterDeletionEdit extends IndependantTalrenEdit {
    private final VariableParameter variableParameter;
    private final Situation situation;
    private final int index;

    public VariableParameterDeletionEdit(VariableParameter variableParameter, Situation situation) {
        this.variableParameter = variableParameter;
        this.situation = situation;
        // Read at construction, before redo removes the parameter, since afterwards it has no
        // position in the list. undo reinserts the parameter there, so the list order is kept.
        this.index = situation.getVariableParameters().indexOf2(variableParameter);
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        situation.addVariableParameter(variableParameter, index);
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        situation.removeVariableParameter(variableParameter);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("supprimer_parametre_variable");
    }

    public String getDoneMessage() {
        return Resource.getLabel("parametre_variable_supprime");
    }
}
