/*
 * Imports a load's name from a text column and sets it on the load as read. There is no parsing,
 * and NO_UNIT is the only unit.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Load;
import evrilio.talren.business.RealLoad;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public class LoadNameFieldWorker implements FieldWorker<Load> {

    @Override
    public String getName() {
        return Resource.getLabel("nom");
    }

    @Override
    public String formatValue(String value, Unit sourceUnit) {
        // The text is passed through unchanged, so empty strings and surrounding spaces are kept.
        return value;
    }

    /**
     * Returns the same load; it must be a RealLoad or the cast throws ClassCastException.
     */
    @Override
    public Load setValueOnObject(String value, Unit sourceUnit, Load object, ImportReport importReport) {
        ((RealLoad)object).setName(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Offering only NO_UNIT means the sourceUnit argument is never used here.
        return new SmartList<Unit>().add2(Units.NO_UNIT);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.NO_UNIT;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
