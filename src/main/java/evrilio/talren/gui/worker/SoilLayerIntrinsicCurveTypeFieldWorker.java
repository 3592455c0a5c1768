/*
 * Writes an imported value onto a soil layer's intrinsic curve type. getEnumValues offers every
 * IntrinsicCurveType constant to the EnumFieldWorker base, and setValueOnObject stores the
 * constant it receives on the layer.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.wizard.ImportReport;

public class SoilLayerIntrinsicCurveTypeFieldWorker
extends EnumFieldWorker<SoilLayer, IntrinsicCurveType>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("type_courbe");
    }

    /**
     * The same layer instance is returned after the change, not a copy.
     */
    @Override
    protected SoilLayer setValueOnObject(
            IntrinsicCurveType value,
            SoilLayer object,
            ImportReport importReport)
    {
        object.setIntrinsicCurveType(value);
        return object;
    }

    @Override
    protected IntrinsicCurveType[] getEnumValues()
    {
        return IntrinsicCurveType.values();
    }

}
