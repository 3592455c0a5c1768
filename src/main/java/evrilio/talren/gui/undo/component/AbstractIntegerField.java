/*
 * Base class for text fields that edit one int held by a source. The constructor rejects a source
 * value outside [min, max], and formatValue parses typed text with Integer.parseInt.
 */
package evrilio.talren.gui.undo.component;

public abstract class AbstractIntegerField<S extends AbstractIntegerField.AbstractIntegerSource> extends Field<S> {

  protected int lastCommitedValue;

  protected int min, max;

  /**
   * Sentinel for unparseable text; typed text that parses to exactly Integer.MAX_VALUE returns the
   * same number, so subclasses that check for this value treat it as an error too.
   */
  protected static final int ERROR_VALUE = Integer.MAX_VALUE;

  protected AbstractIntegerField(S source,
                                 int min,
                                 int max,
                                 String editPresentationName) {
    super(source, editPresentationName);
    lastCommitedValue = source.getValue();
    if (lastCommitedValue < min)
      throw new IllegalArgumentException("value given by the source is inferior to min value (" + lastCommitedValue + "<" + min + ")");
    this.min = min;
    if (lastCommitedValue > max)
      throw new IllegalArgumentException("value given by the source is superior to max value (" + lastCommitedValue + ">" + max + ")");
    this.max = max;
  }

  protected int formatValue(String value) {
    try {
      // No trimming is done: " 5" or "" throws and yields ERROR_VALUE, while "+5" parses to 5.
      return Integer.parseInt(value);
    }
    catch (NumberFormatException exception) {
      return ERROR_VALUE;
    }
  }

  public interface AbstractIntegerSource extends Field.Source {
    public int getValue();

    public void setValue(int value);
  }

}
