/*
 * Sets a distributed load's q1 from an imported column in kilopascals or megapascals, converting
 * it to kilopascals before storing it on the load. The display format comes from the q1 parameter
 * descriptor, whichever source unit is chosen.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.wizard.ImportReport;

public class DistributedLoadQ1FieldWorker extends NumberFieldWorker<DistributedLoad> {

    @Override
    public String getName() {
        return Resource.getLabel("q1");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return ParameterDescriptor.DISTRIBUTED_LOAD_Q1.getFieldHelper().getFieldFormatter();
    }

    @Override
    protected DistributedLoad setValueOnObject(double value, Unit sourceUnit, DistributedLoad object, ImportReport importReport) {

        // Kilopascals pass through unchanged. Megapascals are multiplied by 1000, so 0.05 MPa
        // becomes 50 kPa.
        if (sourceUnit == Units.MEGAPASCAL) {
            value *= 1000;
        }

        ((RealDistributedLoad) object).setQ1(value);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.KILOPASCAL).add2(Units.MEGAPASCAL);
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
