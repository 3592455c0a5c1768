/*
 * Resolves the third node of a mesh triangle from a one-based node number. The number is matched
 * against the stage's mesh nodes, and an unmatched number leaves the slot null and adds an
 * UnknownNodeMessage to the import report.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Stage;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public class MeshTrianglePoint3FieldWorker extends NumberFieldWorker<MeshTriangle> {

    private final Stage stage;
    
    public MeshTrianglePoint3FieldWorker(Stage stage) {
        this.stage = stage;
    }

    @Override
    public String getName() {
        return Resource.getLabel("n3");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    @Override
    protected MeshTriangle setValueOnObject(double value, Unit sourceUnit, MeshTriangle object, ImportReport importReport) {
        // The number is truncated and made zero-based, so 2.0 gives index 1 and 0.5 gives -1.
        int index = (int)value - 1;
        // The check uses the node count at the time of the row. A stage with no nodes rejects
        // every number.
        if (index >= 0 && index < stage.getMeshNodeCount()) {
            object.setNode3(stage.getMeshNode(index));
        } else {
            object.setNode3(null);
            // Slot 3 is reported with the zero-based index, so a failed number 12 shows as 11.
            importReport.addImportMessage(new UnknownNodeMessage(index, 3));
        }
        return object;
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
