/*
 * Double field that may also be left blank, so it tracks whether the source holds an entered value
 * as well as the number itself. commitEdit handles typed text: empty text marks the source blank,
 * and valid text is clamped into [min, max], redisplayed in formatted form and written through an
 * edit. Unparseable text turns the field to the error colour and keeps focus. Ctrl plus the mouse
 * wheel first commits pending text and then steps the committed value by step, while
 * updateValueFromSource pulls outside changes back in without creating an edit.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.common.Formatter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.BlankableDoubleFieldBlankEdit;
import evrilio.talren.gui.undo.BlankableDoubleFieldEdit;

public class BlankableDoubleField extends AbstractDoubleField<BlankableDoubleField.BlankableDoubleSource> {

  /**
   * True when the source held a value at the last commit or refresh; when false the field shows
   * empty text and the wheel does nothing beyond its first commit.
   */
  private boolean lastEnteredStatus;

  public BlankableDoubleField(BlankableDoubleSource source,
                              ParameterDescriptor<?> parameterDescriptor) {
    this(source,
         parameterDescriptor.getFieldHelper().getFieldMin(),
         parameterDescriptor.getFieldHelper().getFieldMax(),
         parameterDescriptor.getFieldHelper().getFieldStep(),
         parameterDescriptor.getFieldHelper().getFieldFormatter(),
         parameterDescriptor.getFieldHelper().getFieldEditPresentationName());
  }

  public BlankableDoubleField(BlankableDoubleSource source,
                              double min,
                              double max,
                              double step,
                              Formatter formatter,
                              String editPresentationName) {
    super(source, min, max, step, formatter, editPresentationName);
    lastEnteredStatus = source.isEntered();
    setText(lastEnteredStatus?formatValueAsString(lastCommitedValue):"");
    addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (!isEnabled()) return;
        if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) return;

        // Pending typed text is committed first, so the step starts from what the user sees; if
        // that text is invalid the wheel does nothing.
        if (!commitEdit()) return;
        for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
          fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableDoubleField.this));

        // A blank field has no number to step from.
        if (!lastEnteredStatus) return;

        if (e.getWheelRotation() < 0) {
          // Wheel up adds step, capped at max: with 2.5 committed, step 0.5 and max 2.8, the text
          // becomes 2.8. The new value goes through the text and commitEdit, so it is parsed,
          // clamped and recorded like typed input.
          double newValue = lastCommitedValue + step;
          if (newValue > max)
            newValue = max;
          setText(formatValueAsString(newValue));
          if (commitEdit())
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
              fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableDoubleField.this));
        }
        else {
          double newValue = lastCommitedValue - step;
          if (newValue < min)
            newValue = min;
          setText(formatValueAsString(newValue));
          if (commitEdit())
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
              fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableDoubleField.this));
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
      // Blanking produces an edit only once; clearing a field that is already blank just returns
      // true.
      if (lastEnteredStatus) {
        lastEnteredStatus = false;
        // With a presentation name, the result of doo() is added to the undo manager; with null,
        // doo() is still called but nothing is added.
        if (editPresentationName != null)
          MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableDoubleFieldBlankEdit(source, editPresentationName).doo());
        else
          new BlankableDoubleFieldBlankEdit(source, editPresentationName).doo();
        MainFrame.getMainFrame().updateAll();
        virgin = true;
      }
      return true;
    }

    double value = formatValue(text);

    if (Double.isNaN(value) ||
        Double.isInfinite(value)) {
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

    String formattedValue = formatValueAsString(value);
    // The clamped, formatted text replaces what was typed even when no edit follows, e.g. with max
    // 10 the text 12 becomes 10.
    setText(formattedValue);

    // An edit is also recorded when the number equals the old one but the field was blank, so
    // retyping the previous value after clearing restores the entered state.
    if (value != lastCommitedValue ||
        !lastEnteredStatus) {
      // the value have changed, update it for real :D
      double oldValue = lastCommitedValue;
      lastCommitedValue = value;
      lastEnteredStatus = true;
      if(editPresentationName != null)
        MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableDoubleFieldEdit(oldValue, value, source, editPresentationName, formatter).doo());
      else
        new BlankableDoubleFieldEdit(oldValue, value, source, editPresentationName, formatter).doo(); 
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
    setText(lastEnteredStatus?formatValueAsString(lastCommitedValue):"");
    selectAll();
    virgin = true;
  }

  public void updateValueFromSource() {
    lastEnteredStatus = source.isEntered();
    // The source value is normalized and clamped the same way as typed input, but no edit is
    // created because the value is read from the source rather than typed.
    double value = formatValue(source.getValue());
    if (value < min)
      value = min;
    if (value > max)
      value = max;
    if (value != lastCommitedValue) {
      lastCommitedValue = value;
    }
    setBackground(NORMAL_COLOR);
    setText(lastEnteredStatus?formatValueAsString(lastCommitedValue):"");
    selectAll();
    virgin = true;
  }

  public void setFormatter(Formatter formatter) {
    if (formatter == null)
      throw new IllegalArgumentException("Formatter is null");
    if (formatter == this.formatter) return;

    // Pending text is committed under the old formatter, or reverted if it does not parse, before
    // the formatter is swapped.
    if (!commitEdit()) {
      cancelEdit();
    }
    else {
      for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
        fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
    }

    this.formatter = formatter;
    // Bounds and step are renormalized by the new formatter; the committed value follows only when
    // the field is not blank.
    min = formatValue(min);
    max = formatValue(max);
    step = formatValue(step);

    if(!lastEnteredStatus) return;

    double value = formatValue(lastCommitedValue);
    if (value < min)
      value = min;
    if (value > max)
      value = max;
    // If the new formatter leaves the value unchanged, no edit is made; otherwise the value is
    // written through the text and commitEdit, so it becomes a recorded edit.
    if (value == lastCommitedValue) return;
    setText(formatValueAsString(value));
    if (commitEdit())
      for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
        fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
  }

  public interface BlankableDoubleSource extends AbstractDoubleField.AbstractDoubleSource {
    public boolean isEntered();

    public void setEntered(boolean entered);
  }


}
