/*
 * Copies an imported text column into a soil layer's name. The field has no unit, so the text
 * passes through unchanged from formatting to setName.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public class SoilLayerNameFieldWorker
implements FieldWorker<SoilLayer>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("nom");
    }

    @Override
    public String formatValue(String value, Unit sourceUnit)
    {
        // The raw text is returned untouched and the unit is ignored, since a name has neither a
        // numeric format nor a unit.
        return value;
    }

    @Override
    public SoilLayer setValueOnObject(
            String value,
            Unit sourceUnit,
            SoilLayer object,
            ImportReport importReport)
    {
        // Any string is accepted as is, including an empty one. It replaces the generated name
        // that SoilLayerImportWorker.createObject gave the layer.
        object.setName(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits()
    {
        // NO_UNIT is the only choice offered, which matches getDefaultSourceUnit.
        return new SmartList<Unit>()
                .add2(Units.NO_UNIT);
    }

    @Override
    public Unit getDefaultSourceUnit()
    {
        return Units.NO_UNIT;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter()
    {
        return Unit::getRawUnit;
    }

}
