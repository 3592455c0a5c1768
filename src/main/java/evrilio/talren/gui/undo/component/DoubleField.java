/*
 * Text field for a double value that has no blank state. commitEdit parses the text through the
 * formatter and rejects NaN or infinite results with the error colour. It clamps other results to
 * [min, max], rewrites the text in formatted form and records a DoubleFieldEdit when the value
 * changed. Ctrl plus the mouse wheel commits pending text and then moves the committed value by
 * step, and setFormatter renormalizes the bounds and the value under a new formatter.
 * updateValueFromSource refreshes the display from the source without creating an edit.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.common.Formatter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleFieldEdit;

public class DoubleField extends AbstractDoubleField<DoubleField.DoubleSource> {

  public DoubleField(DoubleSource source,
                     ParameterDescriptor<?> parameterDescriptor) {
    this(source,
         parameterDescriptor.getFieldHelper().getFieldMin(),
         parameterDescriptor.getFieldHelper().getFieldMax(),
         parameterDescriptor.getFieldHelper().getFieldStep(),
         parameterDescriptor.getFieldHelper().getFieldFormatter(),
         parameterDescriptor.getFieldHelper().getFieldEditPresentationName());
  }

  public DoubleField(DoubleSource source,
                     double min,
                     double max,
                     double step,
                     Formatter formatter,
                     String editPresentationName) {
    super(source, min, max, step, formatter, editPresentationName);
    // The display starts from the value the base constructor already checked and normalized.
    setText(formatValueAsString(lastCommitedValue));
    addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (!isEnabled()) return;
        if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) return;

        // Pending text is committed before stepping; listeners are notified after this commit even
        // when the value did not change.
        if (!commitEdit()) return;
        for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
          fieldChangeListener.fieldChanged(new FieldChangedEvent(DoubleField.this));

        if (e.getWheelRotation() < 0) {
          // Wheel up adds step, capped at max: with 1.0 committed, step 0.25 and max 10, the text
          // becomes 1.25, which commitEdit parses back and records as an edit.
          double newValue = lastCommitedValue + step;
          if (newValue > max)
            newValue = max;
          setText(formatValueAsString(newValue));
          if (commitEdit())
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
              fieldChangeListener.fieldChanged(new FieldChangedEvent(DoubleField.this));
        }
        else {
          // Wheel down subtracts step, capped at min: with 0.1 committed, step 0.25 and min 0, the
          // result becomes 0.
          double newValue = lastCommitedValue - step;
          if (newValue < min)
            newValue = min;
          setText(formatValueAsString(newValue));
          if (commitEdit())
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
              fieldChangeListener.fieldChanged(new FieldChangedEvent(DoubleField.this));
        }
      }
    });
  }

  protected boolean commitEdit() {
    // Until the main frame is initialized, commits succeed without touching the source, the undo
    // manager or the text.
    if (!MainFrame.isMainFrameInitialized()) return true;

    String text = getText();

    // Empty text goes through the same parse as any other text; a NaN result is rejected just
    // below.
    double value = formatValue(text);

    if (Double.isNaN(value) ||
        Double.isInfinite(value)) {
      // error :(
      setBackground(ERROR_COLOR);
      if (isVisible()) requestFocusInWindow();
      selectAll();
      // On this failure path virgin is cleared; a complete commit sets it back to true.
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
    setText(formattedValue);

    // The comparison uses the clamped, normalized value, so text that normalizes to the committed
    // value only reformats the display.
    if (value != lastCommitedValue) {
      // the value have changed, update it for real :D
      double oldValue = lastCommitedValue;
      lastCommitedValue = value;
      // With a presentation name, the result of doo() is added to the undo manager; with null,
      // doo() is still called but nothing is added.
      if (editPresentationName != null)
        MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(oldValue, value, source, editPresentationName, formatter).doo());
      else
        new DoubleFieldEdit(oldValue, value, source, editPresentationName, formatter).doo();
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
    setText(formatValueAsString(lastCommitedValue));
    selectAll();
    virgin = true;
  }

  public void updateValueFromSource() {
    // The source value is normalized and clamped like typed input, but no edit is created because
    // the value comes from the source.
    double value = formatValue(source.getValue());
    if (value < min)
      value = min;
    if (value > max)
      value = max;
    if (value != lastCommitedValue) {
      lastCommitedValue = value;
    }
    setBackground(NORMAL_COLOR);
    setText(formatValueAsString(lastCommitedValue));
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
    } else {
      for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
        fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
    }

    this.formatter = formatter;
    min = formatValue(min);
    max = formatValue(max);
    step = formatValue(step);

    // The committed value is renormalized by the new formatter and clamped to the new bounds, e.g.
    // it moves up to min if the new min exceeds it; only a changed value goes through commitEdit
    // and becomes an edit.
    double value = formatValue(lastCommitedValue);
    if (value < min)
      value = min;
    if (value > max)
      value = max;
    if (value == lastCommitedValue) return;
    setText(formatValueAsString(value));
    if (commitEdit())
      for (FieldChangeListener fieldChangeListener : getFieldChangeListeners())
        fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
  }

  public interface DoubleSource extends AbstractDoubleField.AbstractDoubleSource {
    // nothing special here
  }

}
