/*
 * Writes an imported x coordinate, in metres only, onto a moment and flags that coordinate as
 * entered. The number is stored exactly as read, with no unit branch, and shown with the shared
 * metre formatter whatever unit is passed in.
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
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public class MomentXFieldWorker extends NumberFieldWorker<Moment> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("x");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
        return PropertyPanel.METER_FORMATTER;
    }

    /**
     * A moment that is not a RealMoment makes the cast throw ClassCastException.
     */
    @Override
    protected Moment setValueOnObject(double value, Unit sourceUnit, Moment object, ImportReport importReport) {
        ((RealMoment) object).setPointX(value);
        // The flag is raised only after the coordinate is stored, so any x written through this
        // worker is marked as entered.
        object.setPointXEntered(true);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Metre is the sole source unit, which is why no scaling branch exists.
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
