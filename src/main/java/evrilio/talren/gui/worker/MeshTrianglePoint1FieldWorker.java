/*
 * Resolves the first node of a mesh triangle from a one-based node number. The number becomes an
 * index into the stage's mesh nodes. A number outside the stage's range leaves the node null and
 * adds an UnknownNodeMessage to the import report.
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

public class MeshTrianglePoint1FieldWorker extends NumberFieldWorker<MeshTriangle> {
    
    private final Stage stage;
    
    public MeshTrianglePoint1FieldWorker(Stage stage) {
        this.stage = stage;
    }

    @Override
    public String getName() {
        return Resource.getLabel("n1");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    @Override
    protected MeshTriangle setValueOnObject(double value, Unit sourceUnit, MeshTriangle object, ImportReport importReport) {
        // The cast truncates toward zero before the one-based shift, so 5.0 gives index 4, 3.7
        // gives 2, and 0 gives -1.
        int index = (int)value - 1;
        // The bound is the stage's node count at call time, so the nodes must already be in the
        // stage. With 10 nodes, numbers 1 to 10 are accepted.
        if (index >= 0 && index < stage.getMeshNodeCount()) {
            object.setNode1(stage.getMeshNode(index));
        } else {
            object.setNode1(null);
            // The message carries the zero-based index, so number 0 is reported as -1, together
            // with slot 1.
            importReport.addImportMessage(new UnknownNodeMessage(index, 1));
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
