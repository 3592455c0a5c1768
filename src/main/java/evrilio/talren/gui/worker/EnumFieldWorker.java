package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * A base class for {@link FieldWorker}s that import an enum value as number.
 */
public abstract class EnumFieldWorker<N extends Nameable, E extends Enum<E>> implements FieldWorker<N> {

  /**
   * Creates a new {@link EnumFieldWorker}.
   */
  public EnumFieldWorker () {
  }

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
  public String formatValue (String valueString, Unit sourceUnit) {
    try {
      // return the name of the value corresponding to the 1-based number
      return getEnumValues()[Integer.parseInt(valueString) - 1].toString();
    } catch (final Exception e) {
      // "?" is shown for any value that cannot be mapped, instead of failing the display.
      return "?";
    }
  }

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
  public N setValueOnObject (String valueString, Unit sourceUnit, N object, ImportReport report) {
    try {
      // Any parse or range failure leaves the object unchanged and adds a message to the report.
      return setValueOnObject(getEnumValues()[Integer.parseInt(valueString) - 1], object, report);
    } catch (final Exception e) {
      // could not convert
      report.addImportMessage(new EnumParseMessage<>(this, valueString, object));
      return object;
    }
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
   */
  public Sequence<Unit> getAvailableSourceUnits () {
    // Enum values carry no unit, so NO_UNIT is the only choice and sourceUnit is ignored.
    return new SmartList().add2(Units.NO_UNIT);
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
   */
  public Unit getDefaultSourceUnit () {
    return Units.NO_UNIT;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
   */
  public Function<Unit, String> getSourceUnitPresenter () {
    return Unit::getRawUnit;
  }

  /////////////////////////////////////////////////////////////////////
  // abstract methods
  /////////////////////////////////////////////////////////////////////

  /**
   * If the import file delivers a value that makes semantically sense and can be
   * converted to an enum, this method should be called from set value such that
   * the necessary action is undertaken.
   *
   * @param value
   *          the enum value
   * @param object
   *          the imported object where the value will be set
   * @param report
   *          the import report
   * @return the object that has been supplied
   */
  protected abstract N setValueOnObject (E value, N object, ImportReport report);

  /**
   * Returns all values of the corresponding enum type.
   *
   * @return all values of the corresponding enum type
   */
  protected abstract E[] getEnumValues ();

}
