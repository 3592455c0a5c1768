/*
 * Reads the acceleration column of an imported accelerogram in metres per squared second or in g.
 * It builds a new time-acceleration pair that keeps the time of the row object it receives. Values
 * in g are converted to metres per squared second, and every value is displayed in scientific
 * notation.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.AccelerogramTableModel;
import evrilio.talren.gui.wizard.AccelerogramValue;
import evrilio.talren.gui.wizard.ImportReport;

public class AccelerogramValueAccelerationFieldWorker extends NumberFieldWorker<AccelerogramValue> {

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return AccelerogramTableModel.SCIENTIFIC_FORMATTER_00000000E00;
    }

    @Override
    protected AccelerogramValue setValueOnObject(double value, Unit sourceUnit, AccelerogramValue object, ImportReport importReport) {

        // Only GRAVITY is scaled, while METER_PER_SQUARED_SECOND passes through unchanged. For
        // example, 0.5 g becomes 0.5 × 9.81 = 4.905. The caller must keep the returned pair,
        // because the object it passed in is not modified here.
        if (sourceUnit == Units.GRAVITY) {
            value *= 9.81;
        }

        return new AccelerogramValue(object.getTime(), value);
    }

    @Override
    public String getName() {
        return Resource.getLabel("acceleration");
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.METER_PER_SQUARED_SECOND).add2(Units.GRAVITY);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.METER_PER_SQUARED_SECOND;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
