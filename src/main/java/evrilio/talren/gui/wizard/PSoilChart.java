/*
 * Specializes the shear-value chart for soil pressure. The base class receives getPSoil as the
 * quantity to read from each diagram value. This class supplies the title, the P sol names of the
 * external, internal and whole curves, and the unit and number format chosen from the project's
 * unit system.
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

/**
 * <b>
 *  Chart for PSoil
 * </b>
 *
 * <p>
 *  This class displays the PSoil graph.
 *
 *
 */
public class PSoilChart extends AbstractShearValueChart {
    /**
     * PSoilChart constructor.
     *
     * @param shearValue the property shear values
     */
    public PSoilChart(ShearValue shearValue) {
        // The method reference tells the base class which diagram quantity to plot.
        super(shearValue, ReadOnlyDiagramValue::getPSoil);
    }

    @Override
    public ScriptPair getTitle() {
        return new ScriptPair(new Script(Resource.getLabel("pression_sol")));
    }

    @Override protected Naming getExternalNaming() {
        // The second argument is true only when the nail's shear calculation mode is EXTERNAL; the
        // internal and whole namings pass no such flag.
        return new GeneralNaming(new Script("P").setSubscript(Resource.getLabel("sol") + ",ext"),
                getShearValue().getNailShearProfile().getNail().getShearCalculationMode() == CalculationMode.EXTERNAL);
    }

    @Override protected Naming getInternalNaming() {
        return new GeneralNaming(new Script("P").setSubscript(Resource.getLabel("sol") + ",int"));
    }

    @Override protected Naming getWholeNaming() {
        return new GeneralNaming(new Script("P").setSubscript(Resource.getLabel("sol")));
    }

    @Override protected Unit getUnit() {
        // KN gives kN/m² and MN gives MN/m²; any other unit system falls back to t/m².
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN)
            return Units.KILONEWTON_PER_SQUARED_METER;
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN)
            return Units.MEGANEWTON_PER_SQUARED_METER;
        return Units.TONNE_PER_SQUARED_METER;
    }

    @Override protected Formatter getFormatter() {
        // Only KN uses DECIMAL_FORMATTER_0; MN and every other unit system use
        // DECIMAL_FORMATTER_000.
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN)
            return NumberFormatters.DECIMAL_FORMATTER_0;
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN)
            return NumberFormatters.DECIMAL_FORMATTER_000;
        return NumberFormatters.DECIMAL_FORMATTER_000;
    }
}
