/*
 * Stores an imported imposed shear on a nail, accepting kilonewton or meganewton input and keeping
 * it on the kilonewton scale. Display uses the nail-imposed-shear parameter formatter for every
 * unit, and kilonewton is the default.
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

public class NailImposedShearFieldWorker extends NumberFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("rcis2");
    }

    /**
     * The unit argument is ignored; both units share this formatter.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return ParameterDescriptor.NAIL_IMPOSED_SHEAR.getFieldHelper().getFieldFormatter();
    }

    /**
     * The nail must be a RealNail or the cast throws ClassCastException.
     */
    @Override
    protected Nail setValueOnObject(double value, Unit sourceUnit, Nail object, ImportReport importReport) {
        // Meganewton is scaled to kilonewton, since 1 MN = 1000 kN: 1.5 becomes 1500. Kilonewton
        // input is stored unchanged.
        if (sourceUnit == Units.MEGANEWTON) {
            value *= 1000;
        }
        ((RealNail) object).setImposedShear(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilonewton is listed first and is also the default unit.
        return new SmartList<Unit>()
                .add2(Units.KILONEWTON)
                .add2(Units.MEGANEWTON);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILONEWTON;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
