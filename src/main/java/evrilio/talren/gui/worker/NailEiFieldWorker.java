/*
 * Stores an imported Ei value on a nail, accepting kilonewton-square-metre or
 * meganewton-square-metre input and keeping it on the kilo scale. Display uses the nail-rigidity
 * parameter formatter for every unit, and kilo is the default.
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

public class NailEiFieldWorker extends NumberFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("ei_pas_unite");
    }

    /**
     * The unit argument is ignored; both units share the rigidity formatter.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return ParameterDescriptor.NAIL_RIGIDITY.getFieldHelper().getFieldFormatter();
    }

    /**
     * The nail must be a RealNail, or the cast throws ClassCastException.
     */
    @Override
    protected Nail setValueOnObject(double value, Unit sourceUnit, Nail object, ImportReport importReport) {
        // Mega input is turned into kilo, since 1 MN = 1000 kN: 3.2 becomes 3200. Kilo input is
        // stored as read.
        if (sourceUnit == Units.MEGANEWTON_SQUARED_METER) {
            value *= 1000;
        }
        ((RealNail) object).setEi(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilo comes first and is also the default unit.
        return new SmartList<Unit>()
                .add2(Units.KILONEWTON_SQUARED_METER)
                .add2(Units.MEGANEWTON_SQUARED_METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILONEWTON_SQUARED_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
