/*
 * Sets an anchor's rqs value from an imported column given in kilonewtons, meganewtons or tonnes,
 * converting it to kilonewtons before storing it. The display format comes from the anchor grout
 * resistance parameter descriptor, whichever source unit is chosen.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.wizard.ImportReport;

public class AnchorRqsFieldWorker extends NumberFieldWorker<Anchor> {

    @Override
    public String getName() {
        return Resource.getLabel("rqs");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return ParameterDescriptor.ANCHOR_GROUT_RESISTANCE.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected Anchor setValueOnObject(double value, Unit sourceUnit, Anchor object, ImportReport importReport) {

        // Kilonewtons pass through unchanged. Meganewtons are multiplied by 1000, so 0.2 MN
        // becomes 200 kN.
        if (sourceUnit == Units.MEGANEWTON) {
            value *= 1000;
        } else if (sourceUnit == Units.TONNE) {
            // Tonnes to kN at 10 kN per tonne: 5 t becomes 50 kN.
            value *= 10;
        }

        ((RealAnchor) object).setRqs(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.KILONEWTON).add2(Units.MEGANEWTON).add2(Units.TONNE);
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
