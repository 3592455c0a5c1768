/*
 * Undo record for a text component that merges keystrokes. The document event is turned into one
 * insertion or one removal, and later edits on the same text source can be merged into it. The
 * text before the first edit is kept, so undo sets that text back and redo applies the combined
 * change to it. Insertions merge while single characters are typed at the end of the run, removals
 * merge while single characters are deleted backwards, and a space ends either run.
 */
package evrilio.talren.gui.undo;

import javax.swing.event.DocumentEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.UndoableTextComponent;

public class TextEdit extends AbstractTalrenEdit {
    /**
     * Text before the first merged change; both undo and redo start from it rather than from the
     * current text.
     */
    private final String initialText;
    private final Edit<?> edit;
    private final UndoableTextComponent.TextSource textSource;
    private final String presentationName;

    public TextEdit(
            int offset,
            int length,
            DocumentEvent.EventType eventType,
            String oldText,
            String newText,
            UndoableTextComponent.TextSource textSource,
            String presentationName) {
        this.initialText = oldText;
        // Any event type other than insert or remove yields null.
        this.edit = analyzeEdit(offset, length, eventType, oldText, newText);
        this.textSource = textSource;
        this.presentationName = presentationName;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        textSource.setText(initialText);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        textSource.setText(edit.applyEdit(initialText));
        done = true;
    }

    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        if (! (anEdit instanceof TextEdit))
            return false;

        TextEdit textEdit = (TextEdit) anEdit;

        // Only edits on the same text source merge, and through the class test in Edit.addEdit
        // only an insertion with an insertion or a removal with a removal.
        if (textEdit.textSource != textSource)
            return false;

        return edit.addEdit(textEdit.edit);
    }

    public String getPresentationName() {
        // The label shows the text that results from the edit, for example name ("abc").
        return presentationName + " (\"" + edit.applyEdit(initialText) + "\")";
    }

    public String getDoneMessage() {
        return getPresentationName();
    }

    private static Edit<?> analyzeEdit(
            int offset,
            int length,
            DocumentEvent.EventType eventType,
            String oldText,
            String newText) {
        // Inserted text is read from the new text and removed text from the old one, since only
        // there does it sit at the offset.
        if (eventType == DocumentEvent.EventType.INSERT)
            return new AddEdit(offset, newText.substring(offset, offset + length));
        else if (eventType == DocumentEvent.EventType.REMOVE)
            return new RemoveEdit(offset, oldText.substring(offset, offset + length));
        else
            return null;
    }

    private static abstract class Edit<E extends Edit<E>> {
        protected int editIndex;

        protected abstract String applyEdit(String text);
        private boolean addEdit(Edit<?> edit) {
            if (! getClass().equals(edit.getClass()))
                return false;
            // The class test above makes this unchecked cast hold.
            return addEditImpl((E) edit);
        }
        protected abstract boolean addEditImpl(E edit);
    }

    private static class AddEdit extends Edit<AddEdit> {
        private String addedText;

        private AddEdit(int editIndex, String addedText) {
            this.editIndex = editIndex;
            this.addedText = addedText;
        }

        @Override
        protected String applyEdit(String text) {
            return text.substring(0, editIndex) + addedText + text.substring(editIndex, text.length());
        }

        @Override
        protected boolean addEditImpl(AddEdit edit) {
            // Typing "ab" at 3 and then "c" at 5 (3 + 2) gives one edit adding "abc" at 3. A
            // space, or a paste of several characters, starts a new edit.
            if (edit.addedText.length() == 1 &&
                    editIndex + addedText.length() == edit.editIndex &&
                    ! edit.addedText.equals(" ")) {
                addedText += edit.addedText;
                return true;
            }
            else {
                return false;
            }
        }
    }

    private static class RemoveEdit extends Edit<RemoveEdit> {
        private String removedText;

        private RemoveEdit(int editIndex, String removedText) {
            this.editIndex = editIndex;
            this.removedText = removedText;
        }

        @Override
        protected String applyEdit(String text) {
            return text.substring(0, editIndex) +
                    text.substring(editIndex + removedText.length(), text.length());
        }

        @Override
        protected boolean addEditImpl(RemoveEdit edit) {
            // Backspacing "c" at 4 and then "b" at 3 gives one edit removing "bc" from 3. Deleting
            // forward at the same index does not merge.
            if (edit.removedText.length() == 1 &&
                    editIndex - 1 == edit.editIndex &&
                    ! edit.removedText.equals(" ")) {
                --editIndex;
                removedText = edit.removedText + removedText;
                return true;
            }
            else {
                return false;
            }
        }
    }
}
