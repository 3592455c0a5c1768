/*
 * Writes an imported number onto a soil layer's volumic weight. The value can be given in
 * kilonewtons or meganewtons per cubic metre and is always stored in kilonewtons per cubic metre.
 * The NumberFieldWorker base passes the parsed value and the chosen unit to setValueOnObject,
 * which converts the value before writing it.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.wizard.ImportReport;

public class SoilLayerVolumicWeightFieldWorker
extends NumberFieldWorker<SoilLayer>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("gamma");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit)
    {
        // The descriptor's formatter is used for both units because the source unit is ignored
        // here.
        return ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected SoilLayer setValueOnObject(
            double value,
            Unit sourceUnit,
            SoilLayer object,
            ImportReport importReport)
    {
        // Meganewton input is scaled by 1000 to reach kilonewtons, e.g. 0.018 MN/m³ becomes 18
        // kN/m³; kilonewton input is stored as given.
        if (sourceUnit == Units.MEGANEWTON_PER_CUBED_METER) value *= 1000;
        object.setVolumicWeight(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits()
    {
        return new SmartList<Unit>()
                .add2(Units.KILONEWTON_PER_CUBED_METER)
                .add2(Units.MEGANEWTON_PER_CUBED_METER);
    }

    @Override
    public Unit getDefaultSourceUnit()
    {
        // The default matches the unit the value is stored in, so default input needs no
        // conversion.
        return Units.KILONEWTON_PER_CUBED_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter()
    {
        return Unit::getRawUnit;
    }

}
