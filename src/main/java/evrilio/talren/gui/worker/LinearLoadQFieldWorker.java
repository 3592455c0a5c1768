/*
 * Imports the q value of a linear load from a numeric column in kN/m or MN/m. MN/m input is scaled
 * to kN/m before it is stored on the load, and kN/m is the preselected unit.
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
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.wizard.ImportReport;

public class LinearLoadQFieldWorker extends NumberFieldWorker<LinearLoad> {
    
    @Override
    public String getName() {
        return Resource.getLabel("q");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        // The source unit is ignored, so both units use the field formatter of the LINEAR_LOAD_Q
        // descriptor.
        return ParameterDescriptor.LINEAR_LOAD_Q.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected LinearLoad setValueOnObject(double value, Unit sourceUnit, LinearLoad object, ImportReport importReport) {
        // The unit is matched by reference against the Units constant, and MN/m is multiplied by
        // 1000, so 0.25 MN/m is stored as 250. A kN/m value is stored as read.
        if (sourceUnit == Units.MEGANEWTON_PER_METER) {
            value *= 1000;
        }
        ((RealLinearLoad)object).setQ(value);
        // Returns the same load it was given; the cast above fails with ClassCastException unless
        // the load is a RealLinearLoad.
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().
               add2(Units.KILONEWTON_PER_METER).
               add2(Units.MEGANEWTON_PER_METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILONEWTON_PER_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
