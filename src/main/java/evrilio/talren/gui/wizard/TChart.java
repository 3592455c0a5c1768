/*
 * Specializes the shear-value chart for the shear force T taken from each diagram value. It labels
 * the external, internal and whole series as T with subscripts, and it picks the unit and number
 * format from the project's unit system.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.ReadOnlyDiagramValue;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.chart.GeneralNaming;
import evrilio.talren.gui.chart.Naming;
import evrilio.talren.gui.chart.NumberFormatters;
import evrilio.talren.gui.chart.Script;
import evrilio.talren.gui.chart.ScriptPair;

public class TChart extends AbstractShearValueChart {
    public TChart(ShearValue shearValue) {
        // Hands the parent the accessor that selects T from each diagram value.
        super(shearValue, ReadOnlyDiagramValue::getT);
    }

    @Override
    public ScriptPair getTitle() {
        return new ScriptPair(new Script(Resource.getLabel("cisaillement")));
    }

    @Override
    protected Naming getExternalNaming() {
        // The flag passed with the name is true only when the nail's shear calculation mode is
        // EXTERNAL.
        return new GeneralNaming(
                new Script("T").setSubscript("ext"),
                getShearValue().getNailShearProfile().getNail()
                        .getShearCalculationMode() == CalculationMode.EXTERNAL);
    }

    @Override
    protected Naming getInternalNaming() {
        return new GeneralNaming(
                new Script("T").setSubscript("int"));
    }

    @Override
    protected Naming getWholeNaming() {
        return new GeneralNaming(new Script("T"));
    }

    @Override
    protected Unit getUnit() {
        // Any unit system other than KN or MN falls through to tonnes.
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN)
            return Units.KILONEWTON;
        else if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN)
            return Units.MEGANEWTON;
        else
            return Units.TONNE;
    }

    @Override
    protected Formatter getFormatter() {
        // KN uses DECIMAL_FORMATTER_0, while MN and every other system share
        // DECIMAL_FORMATTER_000, so the last two branches return the same formatter.
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN)
            return NumberFormatters.DECIMAL_FORMATTER_0;
        else if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN)
            return NumberFormatters.DECIMAL_FORMATTER_000;
        else
            return NumberFormatters.DECIMAL_FORMATTER_000;
    }
}
