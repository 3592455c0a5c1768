/*
 * Writes an imported number onto a soil layer through setQs. The value can be given in kilopascals
 * or megapascals and is always stored in kilopascals. The formatter comes from the unit skin
 * friction descriptor, and setValueOnObject converts the parsed double before writing it.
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

public class SoilLayerQsFieldWorker
extends NumberFieldWorker<SoilLayer>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("qs_clous");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit)
    {
        // This formatter ignores the source unit, so both accepted units are displayed the same
        // way.
        return ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected SoilLayer setValueOnObject(
            double value,
            Unit sourceUnit,
            SoilLayer object,
            ImportReport importReport)
    {
        // Megapascal input is multiplied by 1000, e.g. 0.12 MPa becomes 120; kilopascal input is
        // stored as given.
        if (sourceUnit == Units.MEGAPASCAL) value *= 1000;
        object.setQs(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits()
    {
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
