/*
 * Maps one numeric import column onto a distributed load: the parsed value becomes the X
 * coordinate of the load's second point, and the matching entered flag is raised. Metre is the
 * only source unit offered, so the value is stored without conversion.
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
 * The {@link FieldWorker} for the import attribute "x2" of a
 * {@link DistributedLoad}
 */
public class DistributedLoadX2FieldWorker extends NumberFieldWorker<DistributedLoad> {

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getName()
   */
  public String getName () {
    // Column label, looked up from the resources under the key x2.
    return Resource.getLabel("x2");
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.talren.business.Unit)
   */
  protected Formatter getFormatter (Unit systemUnit) {
    // The metre formatter is returned whatever system unit is passed in.
    return PropertyPanel.METER_FORMATTER;
  }

  /*
   * @see evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
   * evrilio.talren.business.Unit, evrilio.common.Nameable,
   * evrilio.talren.gui.wizard.ImportReport)
   */
  protected DistributedLoad setValueOnObject (double value, Unit sourceUnit, DistributedLoad object,
      ImportReport report) {
    ((RealDistributedLoad) object).setPoint2X(value);
    // The entered flag is raised together with storing the value. The cast above throws a
    // ClassCastException for any DistributedLoad that is not a RealDistributedLoad.
    object.setPoint2XEntered(true);
    return object;
  }

  /*
   * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
   */
  public Sequence<Unit> getAvailableSourceUnits () {
    // A single-entry list, so the user can only pick metre. That is why setValueOnObject ignores
    // sourceUnit.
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
    // Units appear in choosers as their raw unit string.
    return Unit::getRawUnit;
  }

}
