/*
 * Writes an imported m value onto a moment, accepting kilonewton-metre-per-metre or
 * meganewton-metre-per-metre input and storing it on the kilo scale. The label comes from
 * resources, display uses the moment-m parameter formatter, and kilo is the default source unit.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Moment;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.wizard.ImportReport;

public class MomentMFieldWorker extends NumberFieldWorker<Moment> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("m");
    }

    /**
     * The unit argument is ignored, so every source unit shares the moment-m field formatter.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return ParameterDescriptor.MOMENT_M.getFieldHelper().getFieldFormatter();
    }

    /**
     * The moment must be a RealMoment or the cast throws ClassCastException; the same instance is
     * returned.
     */
    @Override
    protected Moment setValueOnObject(double value, Unit sourceUnit, Moment object, ImportReport importReport) {
        // Meganewton input is scaled to kilonewton, since 1 MN = 1000 kN: 0.25 becomes 250. Kilo
        // input, the default, passes through unchanged.
        if (sourceUnit == Units.MEGANEWTON_METER_PER_METER) {
            value *= 1000;
        }
        ((RealMoment) object).setM(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>()
                .add2(Units.KILONEWTON_METER_PER_METER)
                .add2(Units.MEGANEWTON_METER_PER_METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILONEWTON_METER_PER_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
