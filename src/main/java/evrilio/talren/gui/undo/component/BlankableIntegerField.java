/*
 * Integer version of the blankable double field, with the same commit, cancel, refresh and
 * Ctrl-wheel flow. It parses with Integer.parseInt and shows plain decimal text instead of using a
 * formatter. Empty text blanks the source, and valid text is clamped to [min, max] and written
 * through an edit. Text that fails to parse, or equals ERROR_VALUE, shows the error colour. The
 * wheel steps by exactly 1.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.BlankableIntegerFieldBlankEdit;
import evrilio.talren.gui.undo.BlankableIntegerFieldEdit;

public class BlankableIntegerField extends AbstractIntegerField<BlankableIntegerField.BlankableIntegerSource> {

  /**
   * Whether the source holds an entered value; when false the field shows empty text and the wheel
   * only commits.
   */
  private boolean lastEnteredStatus;

  public BlankableIntegerField(BlankableIntegerSource source,
                               int min,
                               int max,
                               String editPresentationName) {
    super(source, min, max, editPresentationName);
    lastEnteredStatus = source.isEntered();
    setText(lastEnteredStatus?(""+lastCommitedValue):"");
    addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (!isEnabled()) return;
        if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) return;

        // Pending text is committed before stepping; listeners are notified after this commit even
        // when nothing changed.
        if (!commitEdit()) return;
        for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
          fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableIntegerField.this));

        if (!lastEnteredStatus) return;

        if (e.getWheelRotation() < 0) {
          // Wheel up adds 1, capped at max: with 7 committed and max 7 the text stays 7, and
          // commitEdit then records no edit because the value and the entered state are unchanged.
          int newValue = lastCommitedValue + 1;
          if (newValue > max)
            newValue = max;
          setText(""+newValue);
          if (commitEdit())
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
              fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableIntegerField.this));
        }
        else {
          int newValue = lastCommitedValue - 1;
          if (newValue < min)
            newValue = min;
          setText(""+newValue);
          if (commitEdit())
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
              fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableIntegerField.this));
        }
      }
    });
  }

  protected boolean commitEdit() {
    // Until the main frame is initialized, commits succeed without touching the source, the undo
    // manager or the text.
    if (!MainFrame.isMainFrameInitialized()) return true;

    String text = getText();
    if (text.isEmpty()) {
      // A blank edit is created only on the change from entered to blank; repeated clearing just
      // returns true.
      if (lastEnteredStatus) {
        lastEnteredStatus = false;
        if (editPresentationName != null)
          MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableIntegerFieldBlankEdit(source, editPresentationName).doo());
        else
          new BlankableIntegerFieldBlankEdit(source, editPresentationName).doo();
        MainFrame.getMainFrame().updateAll();
        virgin = true;
      }
      return true;
    }

    int value = formatValue(text);

    // The typed text "2147483647" also lands here, because it equals the sentinel.
    if (value == ERROR_VALUE) {
      // error :(
      setBackground(ERROR_COLOR);
      if (isVisible()) requestFocusInWindow();
      selectAll();
      virgin = false;
      return false;
    }

    // else, let's format it as we want
    if (value < min)
      value = min;
    if (value > max)
      value = max;

    // alright, set the text field to the "computed" value:
    setBackground(NORMAL_COLOR);

    // The clamped number replaces the typed text, e.g. with min 0 the text -3 becomes 0 and "+5"
    // becomes 5.
    String formattedValue = ""+value;
    setText(formattedValue);

    // Equal numbers still produce an edit when the field was blank, so that the entered state is
    // restored.
    if (value != lastCommitedValue ||
        !lastEnteredStatus) {
      // the value have changed, update it for real :D
      int oldValue = lastCommitedValue;
      lastCommitedValue = value;
      lastEnteredStatus = true;
      if (editPresentationName != null)
        MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableIntegerFieldEdit(oldValue, value, source, editPresentationName).doo());
      else
        new BlankableIntegerFieldEdit(oldValue, value, source, editPresentationName).doo();
      MainFrame.getMainFrame().updateAll();
    }
    // now select all (clear the fields might have change indirectly the
    // selection, we don't want it !):
    selectAll();
    virgin = true;
    return true;
  }

  protected void cancelEdit() {
    setBackground(NORMAL_COLOR);
    setText(lastEnteredStatus?(""+lastCommitedValue):"");
    selectAll();
    virgin = true;
  }

  public void updateValueFromSource() {
    lastEnteredStatus = source.isEntered();
    // The value is read as is and only clamped; unlike the double fields, it goes through no
    // formatting step.
    int value = source.getValue();
    if (value < min)
      value = min;
    if (value > max)
      value = max;
    if (value != lastCommitedValue) {
      lastCommitedValue = value;
    }
    setBackground(NORMAL_COLOR);
    setText(lastEnteredStatus?(""+lastCommitedValue):"");
    selectAll();
    virgin = true;
  }

  public interface BlankableIntegerSource extends AbstractIntegerField.AbstractIntegerSource {
    public boolean isEntered();

    public void setEntered(boolean entered);
  }

}
