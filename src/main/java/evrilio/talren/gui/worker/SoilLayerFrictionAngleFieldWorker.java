/*
 * Imports the friction angle of a soil layer from a numeric column in degrees only. Field
 * formatting comes from the friction angle parameter descriptor.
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
 * Lavoratore per l'impostazione dell'angolo di attrito di uno strato di terreno
 */
public class SoilLayerFrictionAngleFieldWorker extends NumberFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("angle_frottement2");
    }

    @Override
    protected Formatter getFormatter(Unit outputUnit) {
        return ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected SoilLayer setValueOnObject(double value, Unit sourceUnit, SoilLayer object, ImportReport importReport) {
        // The value is stored as read, with no conversion or range check, and the layer is changed
        // in place and returned.
        object.setFrictionAngle(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // Degrees is the single unit offered, and getDefaultSourceUnit returns the same unit, so
        // the unit choice never changes the stored value.
        return new SmartList<Unit>().add2(Units.DEGREE);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.DEGREE;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }

}
