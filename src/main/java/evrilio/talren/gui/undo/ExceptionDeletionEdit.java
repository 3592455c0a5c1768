/*
 * Records the removal of the entry at a given position in an operator's exception list. The value
 * is not read at construction. Redo removes the entry and keeps what removeException returns, and
 * undo inserts that value back at the same index.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.family.Operator;

/**
 * Suppression d'une exception
 */
public class ExceptionDeletionEdit<T> extends IndependantTalrenEdit {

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
    private T value;


    /**
     * Constructeur de la classe ExceptionDeletionEdit.
     *
     * @param operator l'opérateur
     * @param index    l'index
     */
    public ExceptionDeletionEdit(Operator<T, ?> operator, int index) {
        super();

        this.operator = operator;
        this.index = index;
        // Stays null until redo stores the entry that removeException returns.
        this.value = null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        done = false;
        operator.addException(index, value);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        // Each redo takes the value afresh from the list as it stands, so undo puts back exactly
        // what this removal took out.
        value = operator.removeException(index);
        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        // Index 0 is shown as 1 through the %i placeholder.
        return Resource.getLabel("supprimer_exception", new String[]{"%i", "" + (index + 1)});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("exception_supprimee");
    }
}
