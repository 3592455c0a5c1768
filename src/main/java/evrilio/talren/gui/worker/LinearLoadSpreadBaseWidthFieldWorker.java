/*
 * Imports the spread base width of a linear load, labelled by key "larg_base_diff", from a numeric
 * column in meters only. The value is stored without conversion.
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

public class LinearLoadSpreadBaseWidthFieldWorker extends NumberFieldWorker<LinearLoad> {

    @Override
    public String getName() {
        return Resource.getLabel("larg_base_diff");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        // Meter formatting applies whatever sourceUnit is passed, which matches the single unit
        // listed in getAvailableSourceUnits.
        return PropertyPanel.METER_FORMATTER;
    }

    /**
     * Writes the width onto the load and returns that same instance; the load must be a
     * RealLinearLoad or the cast fails with ClassCastException.
     */
    @Override
    protected LinearLoad setValueOnObject(double value, Unit sourceUnit, LinearLoad object, ImportReport importReport) {
        ((RealLinearLoad)object).setSpreadBaseWidth(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        // Meters is both the only unit offered and the default.
        return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
