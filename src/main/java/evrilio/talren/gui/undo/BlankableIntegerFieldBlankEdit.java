/*
 * Undoable blanking of an integer field: redo marks its source as not entered and undo marks it
 * entered again. The stored value is left unchanged, so it reappears on undo.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.BlankableIntegerField;

public class BlankableIntegerFieldBlankEdit extends IndependantTalrenEdit {
  private final BlankableIntegerField.BlankableIntegerSource integerSource;
  private final String presentationName;

  public BlankableIntegerFieldBlankEdit(
      BlankableIntegerField.BlankableIntegerSource integerSource, String presentationName) {
    this.integerSource = integerSource;
    this.presentationName = presentationName;
  }

  @Override
  public void undo() throws CannotUndoException {
    if (!canUndo()) throw new CannotUndoException();
    done = false;
    // The value is not reset here; the source is only flagged as entered.
    integerSource.setEntered(true);
  }

  @Override
  public void redo() throws CannotRedoException {
    if (!canRedo()) throw new CannotRedoException();
    integerSource.setEntered(false);
    done = true;
  }

  @Override
  public String getPresentationName() {
    // The " (-)" suffix marks an emptied field.
    return presentationName + " (-)";
  }

  @Override
  public String getDoneMessage() {
    // Without a name no status message is produced.
    if (presentationName != null) return Tools.convertToPretty(presentationName) + " (-)";
    return null;
  }
}
