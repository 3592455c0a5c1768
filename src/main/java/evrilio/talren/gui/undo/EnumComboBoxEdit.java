/*
 * Records a change of an enum value made through a combo box, so it can be undone and redone by
 * writing the old or the new value back to its source. Edits on the same source that follow each
 * other by less than two seconds fold into one step. That step keeps the first old value and the
 * latest new value.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.UndoableEnumComponent;

public class EnumComboBoxEdit<T extends Enum<T>> extends AbstractTalrenEdit {

    /**
     * Creation time in milliseconds. Each merge moves it forward, so a chain of quick changes
     * keeps merging: edits at 0, 1500 and 3000 ms all fold together, since 3000 is compared with
     * 1500.
     */
    protected long time;

    protected final T oldValue;
    /**
     * Not final because a merge replaces it with the newer edit's choice.
     */
    protected T newValue;

    protected final UndoableEnumComponent.EnumSource<T> enumSource;

    protected final String presentationName;


    public EnumComboBoxEdit(T oldValue, T newValue, UndoableEnumComponent.EnumSource<T> enumSource,
                            String presentationName) {
        time = System.currentTimeMillis();
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.enumSource = enumSource;
        this.presentationName = presentationName;
    }


    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        done = false;

        enumSource.setValue(oldValue);
    }


    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        enumSource.setValue(newValue);

        done = true;
    }


    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // Only merge an edit that follows closely in time and targets the same enum source
        if (!(anEdit instanceof EnumComboBoxEdit)) {
            return false;
        }

        EnumComboBoxEdit<?> enumComboBoxEdit = (EnumComboBoxEdit<?>) anEdit;

        // Compared by reference, so only edits built with the very same source object merge.
        if (enumComboBoxEdit.enumSource != enumSource) {
            return false;
        }

        if (enumComboBoxEdit.time - time < 2000) {
            time = enumComboBoxEdit.time;
            newValue = (T) enumComboBoxEdit.newValue;
            return true;
        } else {
            return false;
        }
    }


    @Override
    public String getPresentationName() {
        // The label is followed by the value chosen last, which after merges is the final choice
        // of the chain.
        return presentationName + " (" + newValue + ")";
    }


    @Override
    public String getDoneMessage() {
        return getPresentationName();
    }
}
