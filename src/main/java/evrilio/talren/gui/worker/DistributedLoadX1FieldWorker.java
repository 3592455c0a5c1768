/*
 * Sets the X coordinate of a distributed load's first point from an imported column in metres,
 * storing it without conversion, and marks that coordinate as entered. Values are displayed with
 * the property panel's metre formatter.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public class DistributedLoadX1FieldWorker extends NumberFieldWorker<DistributedLoad> {

    @Override
    public String getName() {
        return Resource.getLabel("x1");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected DistributedLoad setValueOnObject(double value, Unit sourceUnit, DistributedLoad object, ImportReport importReport) {
        ((RealDistributedLoad) object).setPoint1X(value);
        // The flag is raised whenever this column writes a value, including 0. It is set through
        // the DistributedLoad interface rather than through the cast.
        object.setPoint1XEntered(true);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.METER);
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
