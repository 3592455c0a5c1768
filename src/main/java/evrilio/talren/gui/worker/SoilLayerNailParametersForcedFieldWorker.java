/*
 * Writes an imported boolean onto a soil layer's nail-parameters-forced flag. The
 * BooleanFieldWorker base supplies the parsed value, and setValueOnObject stores it and returns
 * the same layer.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.wizard.ImportReport;

public class SoilLayerNailParametersForcedFieldWorker
extends BooleanFieldWorker<SoilLayer>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("param_clous");
    }

    @Override
    protected SoilLayer setValueOnObject(
            boolean value,
            SoilLayer object,
            ImportReport importReport)
    {
        object.setNailParametersForced(value);
        return object;
    }

}
