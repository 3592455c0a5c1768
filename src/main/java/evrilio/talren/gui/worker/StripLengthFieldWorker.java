/*
 * Writes an imported number onto a strip's length. The value is accepted only in metres and stored
 * without conversion. Display uses the property panel's metre formatter.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Strip;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public class StripLengthFieldWorker
extends NumberFieldWorker<Strip>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("longueur");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit)
    {
        // The metre formatter is returned whatever unit is passed, which fits since metre is the
        // only unit offered.
        return PropertyPanel.METER_FORMATTER;
    }

    /**
     * The strip is cast to RealStrip, so passing any other Strip implementation throws a
     * ClassCastException; the value is stored unscaled.
     */
    @Override
    protected Strip setValueOnObject(
            double value,
            Unit sourceUnit,
            Strip object,
            ImportReport importReport)
    {
        ((RealStrip) object).setLength(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits()
    {
        // Metre is the only unit offered and also the default, so no conversion is needed.
        return new SmartList<Unit>()
                .add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit()
    {
        return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter()
    {
        return Unit::getRawUnit;
    }

}
