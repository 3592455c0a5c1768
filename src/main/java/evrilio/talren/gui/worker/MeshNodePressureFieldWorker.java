/*
 * Imports the pressure of a mesh node, labelled by key "u", from a column in kPa or MPa. MPa is
 * scaled to kPa before setPressure is called.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public class MeshNodePressureFieldWorker extends NumberFieldWorker<MeshNode> {

    @Override
    public String getName() {
        return Resource.getLabel("u");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        // The same decimal formatter is used for both units, because sourceUnit is ignored.
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    protected MeshNode setValueOnObject(double value, Unit sourceUnit, MeshNode object, ImportReport importReport) {
        // The unit is compared by reference with the MPa constant, so 0.12 MPa is stored as 120. A
        // kPa value passes through as read.
        if (sourceUnit == Units.MEGAPASCAL) {
            value *= 1_000;
        }
        object.setPressure(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.KILOPASCAL).add2(Units.MEGAPASCAL);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        // kPa is preselected, and it is the unit the stored value ends up in.
        return Units.KILOPASCAL;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
