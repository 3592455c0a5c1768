/*
 * Imports a mesh node's y coordinate from a column in meters. It writes through setLocation and
 * keeps the node's current x.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public class MeshNodeYFieldWorker extends NumberFieldWorker<MeshNode> {

    @Override
    public String getName() {
        return Resource.getLabel("y");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected MeshNode setValueOnObject(double value, Unit sourceUnit, MeshNode object, ImportReport importReport) {
        // getX() keeps an x already written by MeshNodeXFieldWorker. A row with x 3 and y -1.5
        // therefore yields (3, -1.5) whichever worker runs first.
        object.setLocation(object.getX(), value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Meters only, so setValueOnObject does no unit scaling.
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
