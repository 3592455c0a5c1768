/*
 * Bending-moment chart for one shear value. It passes getM as the value extractor to
 * AbstractShearValueChart and supplies the title and the labels for the external, internal and
 * whole curves. The unit and number format are chosen from the project's unit system.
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

public class MChart extends AbstractShearValueChart {
    public MChart(ShearValue shearValue) {
        super(shearValue, ReadOnlyDiagramValue::getM);
    }

    public ScriptPair getTitle() {
        return new ScriptPair(new Script(Resource.getLabel("moment_flechissant")));
    }

    /**
     * The second argument is true only when the nail's shear calculation mode is EXTERNAL; the
     * internal and whole namings pass no such flag.
     */
    protected Naming getExternalNaming() {
        return new GeneralNaming(new Script("M").setSubscript("ext"), getShearValue().getNailShearProfile().getNail().getShearCalculationMode() == CalculationMode.EXTERNAL);
    }

    protected Naming getInternalNaming() {
        return new GeneralNaming(new Script("M").setSubscript("int"));
    }

    protected Naming getWholeNaming() {
        return new GeneralNaming(new Script("M"));
    }

    /**
     * The unit follows the project's unit system: KN gives kilonewton-metres, MN gives
     * meganewton-metres, and any other system falls back to tonne-metres.
     */
    protected Unit getUnit() {
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
            return Units.KILONEWTON_METER;
        }
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
            return Units.MEGANEWTON_METER;
        }
        return Units.TONNE_METER;
    }

    @Override
    protected Formatter getFormatter() {
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
            return NumberFormatters.DECIMAL_FORMATTER_0;
        }
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
            return NumberFormatters.DECIMAL_FORMATTER_000;
        }
        return NumberFormatters.DECIMAL_FORMATTER_000;
    }
}
