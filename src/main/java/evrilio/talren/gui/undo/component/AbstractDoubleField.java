/*
 * Base class for text fields that edit one double value held by a source. The constructor reads
 * the source value and the min, max and step bounds, and passes each through the formatter via
 * formatValue. It rejects NaN, infinite or out-of-range results, so every subclass starts from a
 * committed value inside [min, max]. Subclasses parse typed text with formatValue(String) and
 * display values with formatValueAsString, both through the same Formatter, which they replace
 * through setFormatter.
 */
package evrilio.talren.gui.undo.component;

import java.text.ParseException;

import evrilio.common.Formatter;

public abstract class AbstractDoubleField<S extends AbstractDoubleField.AbstractDoubleSource> extends Field<S> {

  /**
   * Last accepted value, held after formatValue normalization; subclasses compare newly parsed
   * input against it to decide whether an edit is needed.
   */
  protected double lastCommitedValue;

  protected double min, max, step;

  /**
   * The natural formatter for the field.
   */
  protected Formatter formatter;

  protected AbstractDoubleField(S source,
                                double min,
                                double max,
                                double step,
                                Formatter formatter,
                                String editPresentationName) {
    super(source, editPresentationName);
    // Checked first because every formatValue call below goes through the formatter.
    if (formatter == null)
      throw new IllegalArgumentException("Formatter is null");
    this.formatter = formatter;
    lastCommitedValue = formatValue(source.getValue());
    if (Double.isNaN(lastCommitedValue) ||
        Double.isInfinite(lastCommitedValue))
      throw new IllegalArgumentException("Value given by the source is invalid (" + lastCommitedValue + ")");
    min = formatValue(min);
    if (Double.isNaN(min) ||
        Double.isInfinite(min))
      throw new IllegalArgumentException("Min value is invalid (" + min + ")");
    // The range checks use the normalized min and max locals before they are stored in the fields.
    if (lastCommitedValue < min)
      throw new IllegalArgumentException("value given by the source is inferior to min value (" + lastCommitedValue + "<" + min + ")");
    this.min = min;
    max = formatValue(max);
    if (Double.isNaN(max) ||
        Double.isInfinite(max))
      throw new IllegalArgumentException("Max value is invalid (" + max + ")");
    if (lastCommitedValue > max)
      throw new IllegalArgumentException("value given by the source is superior to max value (" + lastCommitedValue + ">" + max + ")");
    this.max = max;
    step = formatValue(step);
    if (Double.isNaN(step) ||
        Double.isInfinite(step))
      throw new IllegalArgumentException("Step value is invalid (" + step + ")");
    this.step = step;
  }

  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  public double getStep() {
    return step;
  }

  public Formatter getFormatter() {
    return formatter;
  }

  public abstract void setFormatter(Formatter formatter);

  protected double formatValue(String value) {
    Object object;
    try {
      // Lowercase e is turned into E before parsing, so text such as 1.5e3 reaches the formatter
      // as 1.5E3.
      value = value.replace("e", "E");
      object = formatter.stringToValue(value);
    }
    catch (ParseException exception) {
      return Double.NaN;
    }
    // A formatter result that is not a Number is handled like a parse failure: NaN comes back, and
    // callers reject it as invalid.
    if (!(object instanceof Number))
      return Double.NaN;
    // Parsed numbers also go through formatValue(double), so typed text and source values are
    // normalized the same way.
    return formatValue(((Number)object).doubleValue());
  }

  protected double formatValue(double value) {
    return formatter.truncate(value);
  }

  protected String formatValueAsString(double value) {
    return formatter.format(value);
  }

  public interface AbstractDoubleSource extends Field.Source {
    public double getValue();

    public void setValue(double value);
  }

}
