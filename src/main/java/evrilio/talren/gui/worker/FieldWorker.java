package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.talren.business.Unit;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * The <code>FieldWorker</code> is used to import a single field value of an
 * object.
 */
public interface FieldWorker<N extends Nameable> {

  /**
   * Gets the name (label) of the value that is edited. If it is numerical, use a
   * singular form.
   *
   * @return the name of the value
   */
  public abstract String getName ();

  /**
   * Returns the value appropriate for the interface with the user as String. The
   * value that was entered and will be read from a file is passed in.
   *
   * @param valueString
   *          the value that was read from the import file
   * @param sourceUnit
   *          the original {@link Unit}
   * @return the value appropriate to the interface with the user as a String
   */
  public abstract String formatValue (String valueString, Unit sourceUnit);

  /**
   * Reads the value corresponding to <code>valueString</code> and sets it on the
   * the given object
   *
   * @param valueString
   *          the value that was read from the import file
   * @param sourceUnit
   *          the {@link Unit} entered and to be interpreted
   * @param object
   *          the object to set the value on
   * @param report
   *          the {@link ImportReport}
   * @return the object
   */
  public abstract N setValueOnObject (String valueString, Unit sourceUnit, N object,
      ImportReport report);

  /**
   * Gets the possible {@link Unit}s in which the value can be entered /
   * interpreted. These are the units in which <i>source</i> values are given.
   *
   * @return the available {@link Unit}s
   */
  public abstract Sequence<Unit> getAvailableSourceUnits ();

  /**
   * Gets the default source {@link Unit} for the value, this is the unit that
   * will be used if no other is given.
   *
   * @return the default source {@link Unit}
   */
  public abstract Unit getDefaultSourceUnit ();

  /**
   * Returns a function suited to present {@link Unit}s in comboboxes, menus and
   * so on.
   *
   * @return the source {@link Unit} presenter
   */
  public abstract Function<Unit, String> getSourceUnitPresenter ();

}
