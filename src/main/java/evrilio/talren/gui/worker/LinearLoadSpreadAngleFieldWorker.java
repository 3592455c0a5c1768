/*
 * Imports the spread angle of a linear load from a numeric column. Degrees is the only unit
 * offered, and the value is written onto the load without conversion.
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

public class LinearLoadSpreadAngleFieldWorker extends NumberFieldWorker<LinearLoad> {

    @Override
    public String getName() {
        return Resource.getLabel("angle_diff");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        // The shared angle formatter is used whatever sourceUnit is passed, since degrees is the
        // only choice.
        return PropertyPanel.ANGLE_FORMATTER;
    }

    /**
     * Writes the angle and returns the same instance; the load must be a RealLinearLoad or the
     * cast throws ClassCastException.
     */
    @Override
    protected LinearLoad setValueOnObject(double value, Unit sourceUnit, LinearLoad object, ImportReport importReport) {
        ((RealLinearLoad)object).setSpreadAngle(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // A single-unit list, so the user has no unit to pick and no scaling is needed.
        return new SmartList<Unit>().add2(Units.DEGREE);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.DEGREE;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
