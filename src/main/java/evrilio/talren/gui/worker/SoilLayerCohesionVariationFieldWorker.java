/*
 * Imports the linear cohesion variation of a soil layer from a numeric column in kilopascals or
 * megapascals per metre, and stores it per metre in kilopascals. Field formatting comes from the
 * cohesion variation parameter descriptor.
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
 * Lavoratore per l'impostazione della variazione lineare di coesione di uno strato di terreno
 */
public class SoilLayerCohesionVariationFieldWorker extends NumberFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("variation_cohesion");
    }

    @Override
    protected Formatter getFormatter(Unit outputUnit) {
        return ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected SoilLayer setValueOnObject(double value, Unit sourceUnit, SoilLayer object, ImportReport importReport) {
        // Only megapascals per metre are converted, by a factor of 1000: 0.004 MPa/m is stored as
        // 4. The default kilopascal unit passes unchanged. No range check is made, and the layer
        // is modified in place.
        if (sourceUnit == Units.MEGAPASCAL_PER_METER) {
            value *= 1000.0;
        }
        object.setCohesionVariation(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Kilopascals per metre come first, matching getDefaultSourceUnit.
        return new SmartList<Unit>()
                .add2(Units.KILOPASCAL_PER_METER)
                .add2(Units.MEGAPASCAL_PER_METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.KILOPASCAL_PER_METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }

}
