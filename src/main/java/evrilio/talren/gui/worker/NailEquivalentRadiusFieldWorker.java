/*
 * Stores an imported equivalent radius on a nail in metres, the only and default source unit, so
 * no conversion occurs. Display uses GUIFactory.DECIMAL_FORMATTER_000 for any unit.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Nail;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public class NailEquivalentRadiusFieldWorker extends NumberFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("rayon_equivalent2");
    }

    /**
     * The unit argument is ignored; this formatter is returned for every unit.
     */
    @Override
    protected Formatter getFormatter(Unit unit) {
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    /**
     * The nail must be a RealNail or the cast throws ClassCastException; the metre value is stored
     * as read and the same nail returned.
     */
    @Override
    protected Nail setValueOnObject(double value, Unit sourceUnit, Nail object, ImportReport importReport) {
        ((RealNail) object).setEquivalentRadius(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // A single metre entry, so setValueOnObject has no unit branch.
        return new SmartList<Unit>()
                .add2(Units.METER);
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
