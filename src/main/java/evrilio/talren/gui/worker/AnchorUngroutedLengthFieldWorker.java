/*
 * Sets an anchor's ungrouted length from an imported column. Metres are the only source unit, so
 * the number is stored as parsed. Values are displayed with the property panel's metre formatter.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public class AnchorUngroutedLengthFieldWorker extends NumberFieldWorker<Anchor> {

    @Override
    public String getName() {
        return Resource.getLabel("longueur_libre");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected Anchor setValueOnObject(double value, Unit sourceUnit, Anchor object, ImportReport importReport) {
        ((RealAnchor) object).setUngroutedLength(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
