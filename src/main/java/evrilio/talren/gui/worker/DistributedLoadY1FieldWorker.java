/*
 * Maps one numeric import column onto a distributed load: the parsed value becomes the Y
 * coordinate of the load's first point, and its entered flag is raised. Metre is the only source
 * unit offered, so the value is stored as read.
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
 * The {@link FieldWorker} for the import attribute "y1" of a
 * {@link DistributedLoad}
 */
public class DistributedLoadY1FieldWorker extends NumberFieldWorker<DistributedLoad> {

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getName()
   */
  public String getName () {
    // Column label, looked up from the resources under the key y1.
    return Resource.getLabel("y1");
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.talren.business.Unit)
   */
  protected Formatter getFormatter (Unit systemUnit) {
    // The metre formatter is used regardless of the system unit argument.
    return PropertyPanel.METER_FORMATTER;
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
   * evrilio.talren.business.Unit, evrilio.common.Nameable,
   * evrilio.talren.gui.wizard.ImportReport)
   */
  protected DistributedLoad setValueOnObject (double value, Unit sourceUnit, DistributedLoad object,
      ImportReport report) {
    ((RealDistributedLoad) object).setPoint1Y(value);
    // The point 1 Y entered flag is set right after the coordinate. The cast above requires a
    // RealDistributedLoad and throws ClassCastException for any other DistributedLoad.
    object.setPoint1YEntered(true);
    return object;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
   */
  public Sequence<Unit> getAvailableSourceUnits () {
    // A single-entry list containing only metre, so sourceUnit never needs converting in
    // setValueOnObject.
    return new SmartList().add2(Units.METER);
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
   */
  public Unit getDefaultSourceUnit () {
    // Metre is also the default unit.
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
