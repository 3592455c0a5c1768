/*
 * Imports the cohesion type of a soil layer from a column whose entries are mapped onto the
 * CohesionType constants offered by getEnumValues.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Lavoratore per l'impostazione del tipo di coesione di uno strato di terreno
 */
public class SoilLayerCohesionTypeFieldWorker extends EnumFieldWorker<SoilLayer, CohesionType> {

    @Override
    public String getName() {
        return Resource.getLabel("type_cohesion");
    }

    @Override
    protected SoilLayer setValueOnObject(CohesionType value, SoilLayer object, ImportReport importReport) {
        // The chosen constant is written into the layer in place, and the same layer is returned.
        object.setCohesionType(value);
        return object;
    }

    @Override
    protected CohesionType[] getEnumValues() {
        // Every CohesionType constant is accepted, in declaration order.
        return CohesionType.values();
    }

}
