/*
 * Sets the second endpoint of an imported segment from a numeric column holding a point number,
 * which is matched against the names of the project's points. The segment is replaced rather than
 * changed: on success a new StandardSegment with the same name and the old first endpoint is
 * returned. On failure a report message is added and the input segment comes back unchanged.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Lavoratore per l'impostazione di uno dei punti di estremità di un segmento
 */
public class SegmentPoint2FieldWorker extends NumberFieldWorker<Segment> {

    @Override
    protected Formatter getFormatter(Unit outputUnit) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    @Override
    protected Segment setValueOnObject(double value, Unit sourceUnit, Segment object, ImportReport importReport) {
        // The cast truncates toward zero, so 7.8 gives "7" and -0.4 gives "0", and that text must
        // equal a point name exactly.
        String index = "" + (int) value; // Numero di punto
        for (Point point : ProjectUtils.getProject().getPoints()) {
            if (point.getName().equals(index)) {
                // A point identical to the first endpoint is refused. If the first column failed,
                // the first endpoint is still the placeholder, so any project point passes here.
                if (point != object.getPoint1()) {
                    return new StandardSegment(ProjectUtils.getProject(), object.getName(), object.getPoint1(), point);
                }
                else {
                    importReport.addImportMessage(new SamePointsMessage(index));
                    return object;
                }
            }
        }
        // Reached only when no point name matched; the first matching point in project order wins
        // otherwise.
        importReport.addImportMessage(new UnknownPointMessage(index));
        return object;
    }

    @Override
    public String getName() {
        return Resource.getLabel("p2");
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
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
