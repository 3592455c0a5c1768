/*
 * Maps an imported yes/no column onto the anisotropy flag of a soil layer.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Lavoratore per l'impostazione dell'anisotropia di uno strato di terreno
 */
public class SoilLayerAnisotropyFieldWorker extends BooleanFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("anisotropie");
    }

    @Override
    protected SoilLayer setValueOnObject(boolean value, SoilLayer object, ImportReport importReport) {
        // The layer is changed in place and the same object is returned.
        object.setAnisotropy(value);
        return object;
    }

}
