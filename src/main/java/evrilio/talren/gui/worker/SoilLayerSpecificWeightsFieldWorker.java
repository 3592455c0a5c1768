/*
 * Writes an imported boolean onto a soil layer's specific-weights flag. The BooleanFieldWorker
 * base supplies the parsed value, and setValueOnObject stores it and returns the same layer.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.wizard.ImportReport;

public class SoilLayerSpecificWeightsFieldWorker
extends BooleanFieldWorker<SoilLayer>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("c_secu_spec");
    }

    @Override
    protected SoilLayer setValueOnObject(
            boolean value,
            SoilLayer object,
            ImportReport importReport)
    {
        object.setSpecificWeights(value);
        return object;
    }

}
