/*
 * Sets a distributed load's angle in degrees. It first wraps the angle into the range from 0
 * inclusive to 360 exclusive and reports any change through a CorrectedAngleMessage. The result is
 * written into the load itself and displayed with the property panel's angle formatter.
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
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.wizard.ImportReport;

public class DistributedLoadAngleFieldWorker extends NumberFieldWorker<DistributedLoad> {

    @Override
    public String getName() {
        return Resource.getLabel("angle");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return PropertyPanel.ANGLE_FORMATTER;
    }

    @Override
    protected DistributedLoad setValueOnObject(double value, Unit sourceUnit, DistributedLoad object, ImportReport importReport) {

        double correctedValue = value;
        // Whole turns are added or removed one at a time until the value lies in range. For
        // example, -90 becomes 270, and 725 becomes 365 and then 5. Values already in range skip
        // both loops.
        if (correctedValue < 0) {
            do {
                correctedValue += 360;
            } while (correctedValue < 0);
        } else if (correctedValue >= 360) {
            do {
                correctedValue -= 360;
            } while (correctedValue >= 360);
        }

        // A message is added only when wrapping changed the value, so an input of 45 produces
        // none.
        if (correctedValue != value) {
            importReport.addImportMessage(new CorrectedAngleMessage(value, correctedValue));
        }

        ((RealDistributedLoad) object).setAngle(correctedValue);
        return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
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
