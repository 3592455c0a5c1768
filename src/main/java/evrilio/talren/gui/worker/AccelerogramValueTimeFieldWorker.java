/*
 * Reads the time column of an imported accelerogram in seconds, milliseconds or minutes and
 * converts it to seconds. It builds a new time-acceleration pair that keeps the acceleration of
 * the row object it receives, and it displays values with the three-decimal formatter.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.AccelerogramValue;
import evrilio.talren.gui.wizard.ImportReport;

public class AccelerogramValueTimeFieldWorker extends NumberFieldWorker<AccelerogramValue> {

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    protected AccelerogramValue setValueOnObject(double value, Unit sourceUnit, AccelerogramValue object, ImportReport importReport) {

        // Seconds pass through unchanged. For example, 250 ms becomes 0.25 s and 2 min becomes 120
        // s.
        if (sourceUnit == Units.MILLISECOND) {
            value /= 1000;
        } else if (sourceUnit == Units.MINUTE) {
            value *= 60;
        }

        // The acceleration is copied from the incoming pair, so an acceleration parsed earlier is
        // kept in the result.
        return new AccelerogramValue(value, object.getAcceleration());
    }

    @Override
    public String getName() {
        return Resource.getLabel("temps");
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.SECOND).add2(Units.MILLISECOND).add2(Units.MINUTE);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.SECOND;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
