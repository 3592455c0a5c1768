/*
 * Stores an imported plasticization moment on a nail, accepting kilonewton-metre or
 * meganewton-metre input and keeping it on the kilo scale. Display uses the
 * nail-plasticization-moment parameter formatter for every unit, and kilonewton-metre is the
 * default.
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

public class NailPlasticizationMomentFieldWorker extends NumberFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("moment");
    }

    /**
     * The unit argument is ignored; both units share this formatter.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT.getFieldHelper().getFieldFormatter();
    }

    /**
     * The nail must be a RealNail or the cast throws ClassCastException.
     */
    @Override
    protected Nail setValueOnObject(double value, Unit sourceUnit, Nail object, ImportReport importReport) {
        // Mega input is scaled to kilo, since 1 MN = 1000 kN: 0.8 becomes 800. Kilonewton-metre
        // input is stored unchanged.
        if (sourceUnit == Units.MEGANEWTON_METER) {
            value *= 1000;
        }
        ((RealNail) object).setPlasticizationMoment(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilo is listed first and also returned as the default unit.
        return new SmartList<Unit>()
                .add2(Units.KILONEWTON_METER)
                .add2(Units.MEGANEWTON_METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILONEWTON_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
