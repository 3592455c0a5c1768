package evrilio.talren.gui.undo;

import javax.swing.undo.UndoableEdit;

/**
 * 'Edit' item used by the <i>Undo/Redo</i> mechanism of Talren.
 */
public interface TalrenEdit extends UndoableEdit, MemoryEdit {
    /**
     * Returns a textual presentation of this 'edit', phrased in the past, as if the action
     * had been completed.
     *
     * @return a string containing a description of this 'edit'.
     */
    String getDoneMessage();

    /**
     * Executes the action modeled by this 'edit'.
     *
     * @return the object that should be actually added to the Undo Manager, which might be different
     *         from the object on which this method has been called.
     */
    TalrenEdit doo();
}
