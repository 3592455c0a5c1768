/*
 * Records the insertion of a value at a given position in an operator's exception list. Redo
 * inserts the value at that index and undo removes the entry at the same index. The list must
 * therefore hold the same layout between the two calls.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.family.Operator;

/**
 * Ajout d'une exception
 */
public class ExceptionAdditionEdit<T> extends IndependantTalrenEdit {

    /**
     * Operator
     */
    private final Operator<T,?> operator;

    /**
     * Index
     */
    private final int index;

    /**
     * Value
     */
    private final T value;


    /**
     * Constructeur de la classe ExceptionAdditionEdit.
     *
     * @param operator l'opérateur
     * @param index    l'index
     * @param value    la valeur
     */
    public ExceptionAdditionEdit(Operator<T, ?> operator, int index, T value) {
        this.operator = operator;
        this.index = index;
        this.value = value;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        // Removes by position, not by value, so it relies on the added entry still sitting at
        // index when undone.
        operator.removeException(index);
        done = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        operator.addException(index, value);
        done = true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        // Shown to the user as a one-based position through the %i placeholder: index 0 appears as
        // 1.
        return Resource.getLabel("ajouter_exception", new String[]{"%i", "" + (index + 1)});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("exception_ajoutee");
    }
}
