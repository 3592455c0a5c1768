/*
 * Stores an imported elastic limit on a nail, accepting kilopascal or megapascal input and keeping
 * it on the kilopascal scale. The nail-elastic-limit parameter formatter is used for display
 * whatever the unit, and kilopascal is the default.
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

public class NailElasticalLimitFieldWorker extends NumberFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("limite_elastique");
    }

    /**
     * The unit argument is ignored; both units share this formatter.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return ParameterDescriptor.NAIL_ELASTICAL_LIMIT.getFieldHelper().getFieldFormatter();
    }

    /**
     * The nail must be a RealNail or the cast throws ClassCastException.
     */
    @Override
    protected Nail setValueOnObject(double value, Unit sourceUnit, Nail object, ImportReport importReport) {
        // Megapascal is scaled to kilopascal, since 1 MPa = 1000 kPa: 500 becomes 500000.
        // Kilopascal input passes through unchanged.
        if (sourceUnit == Units.MEGAPASCAL) {
            value *= 1000;
        }
        ((RealNail) object).setElasticalLimit(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilopascal is listed first and also serves as the default unit.
        return new SmartList<Unit>()
                .add2(Units.KILOPASCAL)
                .add2(Units.MEGAPASCAL);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILOPASCAL;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
