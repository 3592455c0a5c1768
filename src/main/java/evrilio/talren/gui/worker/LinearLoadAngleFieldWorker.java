/*
 * Maps one numeric import column onto a linear load's angle: the parsed value is passed unchanged
 * to RealLinearLoad.setAngle. Degrees is the only source unit offered, so no conversion is needed.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * The {@link FieldWorker} for the import attribute "angle" of a
 * {@link LinearLoad}
 */
public class LinearLoadAngleFieldWorker extends NumberFieldWorker<LinearLoad> {

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getName()
   */
  public String getName () {
    // Column label, looked up from the resources under the key angle.
    return Resource.getLabel("angle");
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.talren.business.Unit)
   */
  protected Formatter getFormatter (Unit systemUnit) {
    // The angle formatter is used for display, whatever system unit is passed in.
    return PropertyPanel.ANGLE_FORMATTER;
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
   * evrilio.talren.business.Unit, evrilio.common.Nameable,
   * evrilio.talren.gui.wizard.ImportReport)
   */
  protected LinearLoad setValueOnObject (double value, Unit sourceUnit, LinearLoad object, ImportReport report) {
    ((RealLinearLoad) object).setAngle(value);
    // The cast above throws ClassCastException if the LinearLoad is not a RealLinearLoad.
    // sourceUnit is unused because degree is the only choice.
    return object;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
   */
  public Sequence<Unit> getAvailableSourceUnits () {
    // A single-entry list, so the user cannot select any unit other than degree.
    return new SmartList().add2(Units.DEGREE);
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
   */
  public Unit getDefaultSourceUnit () {
    // Degree is also the unit used when none is chosen.
    return Units.DEGREE;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
   */
  public Function<Unit, String> getSourceUnitPresenter () {
    // Units are shown by their raw unit string.
    return Unit::getRawUnit;
  }

}
