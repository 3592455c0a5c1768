/*
 * Records a change to an integer held by an IntegerSource and merges quick successive changes to
 * the same source into one undo step. Undo sets the value back to the first old value and redo
 * sets the latest new value. Both names shown to the user include that latest value.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.IntegerField;

public class IntegerFieldEdit extends AbstractTalrenEdit {
    /**
     * Time of creation in milliseconds; addEdit moves it forward on each merge.
     */
    protected long time = System.currentTimeMillis();
    protected final int oldValue;
    protected int newValue;
    protected final IntegerField.IntegerSource integerSource;
    protected final String presentationName;


    public IntegerFieldEdit(final int oldValue, final int newValue, final IntegerField.IntegerSource integerSource, final String presentationName) {
        this.oldValue = oldValue;
        this.newValue = newValue;

        this.integerSource = integerSource;
        this.presentationName = presentationName;
    }


    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();
        done = false;

        integerSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        integerSource.setValue(newValue);
        done = true;
    }

    public boolean addEdit(final UndoableEdit anEdit) {
        if (!(anEdit instanceof IntegerFieldEdit)) return false;
        final IntegerFieldEdit integerFieldEdit = (IntegerFieldEdit) anEdit;

        if (integerFieldEdit.integerSource != integerSource)
            return false;

        // merge edits on the same source made within two seconds of each other
        if (integerFieldEdit.time - time < 2000) {
            time = integerFieldEdit.time;
            newValue = integerFieldEdit.newValue;
            return true;
        } else
            return false;
    }


    public String getPresentationName() {
        return presentationName + " (" + newValue + ")";
    }

    @Override
    public String getDoneMessage() {
        // Without a presentation name, no done message is produced.
        if (presentationName != null) {
            return Tools.convertToPretty(presentationName) + " (" + newValue + ")";
        } else
            return null;
    }
}
