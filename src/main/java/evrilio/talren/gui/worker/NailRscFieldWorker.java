/*
 * Stores an imported Rsc value on a nail, accepting kilonewton or meganewton per linear metre and
 * keeping it on the kilo scale. Display uses the nail-grout-resistance parameter formatter for
 * every unit, and kilonewton per linear metre is the default.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Nail;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.wizard.ImportReport;

public class NailRscFieldWorker extends NumberFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("rsc");
    }

    /**
     * The unit argument is ignored; both units share this formatter.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return ParameterDescriptor.NAIL_GROUT_RESISTANCE.getFieldHelper().getFieldFormatter();
    }

    /**
     * The nail must be a RealNail or the cast throws ClassCastException.
     */
    @Override
    protected Nail setValueOnObject(double value, Unit sourceUnit, Nail object, ImportReport importReport) {
        // Mega input is scaled to kilo, since 1 MN = 1000 kN: 0.12 becomes 120. Kilo input is
        // stored unchanged.
        if (sourceUnit == Units.MEGANEWTON_PER_LINEAR_METER) {
            value *= 1000;
        }
        ((RealNail) object).setRsc(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilo is listed first and also returned as the default unit.
        return new SmartList<Unit>()
                .add2(Units.KILONEWTON_PER_LINEAR_METER)
                .add2(Units.MEGANEWTON_PER_LINEAR_METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILONEWTON_PER_LINEAR_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
