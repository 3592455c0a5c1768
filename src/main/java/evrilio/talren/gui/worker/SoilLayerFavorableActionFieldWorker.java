/*
 * Maps an imported yes/no column onto the favorable-action flag of a soil layer.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Lavoratore per l'impostazione dell'azione favorevole di uno strato di terreno
 */
public class SoilLayerFavorableActionFieldWorker extends BooleanFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("action_favorable");
    }

    @Override
    protected SoilLayer setValueOnObject(boolean value, SoilLayer object, ImportReport importReport) {
        // The layer is changed in place and the same object is returned.
        object.setFavorableAction(value);
        return object;
    }

}
