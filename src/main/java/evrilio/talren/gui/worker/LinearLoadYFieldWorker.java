/*
 * Imports the y coordinate of a linear load's point from a column in meters. It writes the value
 * unchanged and also sets the load's point-Y-entered flag to true.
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

public class LinearLoadYFieldWorker extends NumberFieldWorker<LinearLoad> {

    @Override
    public String getName() {
        return Resource.getLabel("y");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected LinearLoad setValueOnObject(double value, Unit sourceUnit, LinearLoad object, ImportReport importReport) {
        ((RealLinearLoad)object).setPointY(value);
        // The flag is set unconditionally after setPointY, so any imported value, 0.0 included,
        // marks y as entered. The cast above requires a RealLinearLoad.
        object.setPointYEntered(true);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Only one unit is listed, and the getFormatter override ignores sourceUnit anyway.
        return new SmartList<Unit>().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
