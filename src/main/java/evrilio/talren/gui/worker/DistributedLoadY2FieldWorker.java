/*
 * Maps one numeric import column onto a distributed load: the parsed value becomes the Y
 * coordinate of the load's second point, and that point's Y entered flag is raised. Because metre
 * is the only source unit offered, no conversion takes place.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * The {@link FieldWorker} for the import attribute "y2" of a
 * {@link DistributedLoad}
 */
public class DistributedLoadY2FieldWorker extends NumberFieldWorker<DistributedLoad> {

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getName()
   */
  public String getName () {
    // Column label, looked up from the resources under the key y2.
    return Resource.getLabel("y2");
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.talren.business.Unit)
   */
  protected Formatter getFormatter (Unit systemUnit) {
    // The metre formatter is returned, and the system unit argument is not used.
    return PropertyPanel.METER_FORMATTER;
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
   * evrilio.talren.business.Unit, evrilio.common.Nameable,
   * evrilio.talren.gui.wizard.ImportReport)
   */
  protected DistributedLoad setValueOnObject (double value, Unit sourceUnit, DistributedLoad object,
      ImportReport report) {
    ((RealDistributedLoad) object).setPoint2Y(value);
    // The point 2 Y entered flag is set next to the value. Passing a DistributedLoad that is not a
    // RealDistributedLoad makes the cast throw ClassCastException.
    object.setPoint2YEntered(true);
    return object;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
   */
  public Sequence<Unit> getAvailableSourceUnits () {
    // Metre is the only entry, which is why sourceUnit is ignored when the value is stored.
    return new SmartList().add2(Units.METER);
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
   */
  public Unit getDefaultSourceUnit () {
    // Metre is also the unit used when none is chosen.
    return Units.METER;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
   */
  public Function<Unit, String> getSourceUnitPresenter () {
    // Units are presented by their raw unit string.
    return Unit::getRawUnit;
  }

}
