/*
 * Sets the blue channel of the colour of a soil layer from an integer column, keeping the red,
 * green and alpha channels. Like the red and green workers, it builds a new Color because
 * java.awt.Color is immutable, so the three channel columns can be applied one after another to
 * the same layer.
 */
package evrilio.talren.gui.worker;

import java.awt.Color;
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
 * Lavoratore per l'impostazione della componente blu del colore di uno strato di terreno
 */
public class SoilLayerColorBFieldWorker extends NumberFieldWorker<SoilLayer> {

    @Override
    public String getName() {
        return Resource.getLabel("coul_b");
    }

    @Override
    protected Formatter getFormatter(Unit outputUnit) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    @Override
    protected SoilLayer setValueOnObject(double value, Unit sourceUnit, SoilLayer object, ImportReport importReport) {
        Color color = object.getColor();
        // The cast truncates, so 200.7 gives 200. Values outside 0 to 255 make the Color
        // constructor throw IllegalArgumentException.
        object.setColor(new Color(color.getRed(), color.getGreen(), (int) value, color.getAlpha()));
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        // NO_UNIT is the only source unit, so no conversion applies.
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
