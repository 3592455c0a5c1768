/*
 * Undoable change of a blankable integer field's value, which also restores the blank state if the
 * field had none before. Changes to the same source less than 2 seconds apart merge through
 * addEdit into one step, running from the first old value to the latest new value.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.BlankableIntegerField;

public class BlankableIntegerFieldEdit extends AbstractTalrenEdit {
  private long time;
  private final int oldValue;
  private int newValue;
  private final BlankableIntegerField.BlankableIntegerSource integerSource;
  private final String presentationName;
  private final boolean enablingEdit;

  public BlankableIntegerFieldEdit(
      int oldValue,
      int newValue,
      BlankableIntegerField.BlankableIntegerSource integerSource,
      String presentationName) {
    time = System.currentTimeMillis();
    this.oldValue = oldValue;
    this.newValue = newValue;
    this.integerSource = integerSource;
    this.presentationName = presentationName;
    // This records whether the edit fills a blank field; only in that case do undo and redo toggle
    // the entered flag.
    enablingEdit = !integerSource.isEntered();
  }

  @Override
  public void undo() throws CannotUndoException {
    if (!canUndo()) throw new CannotUndoException();
    done = false;
    integerSource.setValue(oldValue);
    if (enablingEdit) integerSource.setEntered(false);
  }

  @Override
  public void redo() throws CannotRedoException {
    if (!canRedo()) throw new CannotRedoException();
    integerSource.setValue(newValue);
    if (enablingEdit) integerSource.setEntered(true);
    done = true;
  }

  @Override
  public boolean addEdit(UndoableEdit anEdit) {
    if (!(anEdit instanceof BlankableIntegerFieldEdit)) return false;
    BlankableIntegerFieldEdit integerFieldEdit = (BlankableIntegerFieldEdit) anEdit;
    if (integerFieldEdit.integerSource != integerSource) return false;
    // Merge edits on the same source made less than 2 seconds apart
    if (integerFieldEdit.time - time < 2000L) {
      // Moving time to the absorbed edit keeps a run of quick changes merging, for example at 0,
      // 1900 and 3800 ms. Each gap is measured from the last merged edit, not the first.
      time = integerFieldEdit.time;
      newValue = integerFieldEdit.newValue;
      return true;
    } else return false;
  }

  @Override
  public String getPresentationName() {
    // The int is appended as is: name "N" and value 5 give "N (5)".
    return presentationName + " (" + newValue + ")";
  }

  @Override
  public String getDoneMessage() {
    if (presentationName != null)
      return Tools.convertToPretty(presentationName) + " (" + newValue + ")";
    return null;
  }
}
