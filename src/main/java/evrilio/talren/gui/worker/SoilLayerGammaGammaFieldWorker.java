/*
 * Imports the gammaGamma value of a soil layer from a unitless numeric column and writes it with
 * setGammaGamma.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Lavoratore per l'impostazione di gammagamma di uno strato di terreno
 */
public class SoilLayerGammaGammaFieldWorker extends NumberFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("gamma_gamma");
    }

    @Override
    protected Formatter getFormatter(Unit outputUnit) {
        // Displayed with GUIFactory.DECIMAL_FORMATTER_00 rather than a parameter-descriptor
        // formatter.
        return GUIFactory.DECIMAL_FORMATTER_00;
    }

    @Override
    protected SoilLayer setValueOnObject(double value, Unit sourceUnit, SoilLayer object, ImportReport importReport) {
        // The value is stored as read, with no range check, and the layer is modified in place and
        // returned.
        object.setGammaGamma(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // NO_UNIT is the only source unit, so no conversion is ever applied.
        return new SmartList<Unit>().add2(Units.NO_UNIT);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.NO_UNIT;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }

}
