/*
 * Writes an imported number onto a soil layer's horizontal modulus. The value can be given in
 * kilopascals or megapascals and is always stored in kilopascals. The NumberFieldWorker base
 * supplies the parsed double and the chosen source unit to setValueOnObject, which converts the
 * value and writes it.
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

public class SoilLayerHorizontalModuleFieldWorker
extends NumberFieldWorker<SoilLayer>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("ksb");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit)
    {
        // The formatter comes from the parameter descriptor and ignores the source unit, so
        // kilopascal and megapascal input share one display format.
        return ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected SoilLayer setValueOnObject(
            double value,
            Unit sourceUnit,
            SoilLayer object,
            ImportReport importReport)
    {
        // Megapascal input is scaled by 1000 to reach kilopascals, e.g. 2.5 MPa becomes 2500;
        // kilopascal input passes through unchanged.
        if (sourceUnit == Units.MEGAPASCAL) value *= 1000;
        object.setHorizontalModulus(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits()
    {
        // Kilopascal is listed first and matches the default returned by getDefaultSourceUnit.
        return new SmartList<Unit>()
                .add2(Units.KILOPASCAL)
                .add2(Units.MEGAPASCAL);
    }

    @Override
    public Unit getDefaultSourceUnit()
    {
        return Units.KILOPASCAL;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter()
    {
        return Unit::getRawUnit;
    }

}
