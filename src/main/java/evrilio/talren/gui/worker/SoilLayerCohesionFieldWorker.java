/*
 * Imports the cohesion of a soil layer from a numeric column given in kilopascals or megapascals,
 * and stores it in kilopascals. Field formatting comes from the cohesion parameter descriptor.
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

/**
 * Lavoratore per l'impostazione della coesione di uno strato di terreno
 */
public class SoilLayerCohesionFieldWorker extends NumberFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("c");
    }

    @Override
    protected Formatter getFormatter(Unit outputUnit) {
        return ParameterDescriptor.SOIL_LAYER_COHESION.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected SoilLayer setValueOnObject(double value, Unit sourceUnit, SoilLayer object, ImportReport importReport) {
        // Only megapascals are converted, by a factor of 1000: 0.025 MPa is stored as 25. A
        // kilopascal value, the default, passes unchanged. No range check is made, and the layer
        // is modified in place.
        if (sourceUnit == Units.MEGAPASCAL) {
            value *= 1000.0;
        }
        object.setCohesion(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilopascals come first, matching getDefaultSourceUnit.
        return new SmartList<Unit>()
                .add2(Units.KILOPASCAL)
                .add2(Units.MEGAPASCAL);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILOPASCAL;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }

}
