/*
 * Resolves the second node of a mesh triangle from a one-based node number. It looks the number up
 * among the stage's mesh nodes, and on a miss it sets the slot to null and records an
 * UnknownNodeMessage in the import report.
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

public class MeshTrianglePoint2FieldWorker extends NumberFieldWorker<MeshTriangle> {
    
    private final Stage stage;
    
    public MeshTrianglePoint2FieldWorker(Stage stage) {
        this.stage = stage;
    }

    @Override
    public String getName() {
        return Resource.getLabel("n2");
    }

    @Override
    protected Formatter getFormatter(Unit sourceUnit) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    @Override
    protected MeshTriangle setValueOnObject(double value, Unit sourceUnit, MeshTriangle object, ImportReport importReport) {
        // The number is truncated to an int and shifted to zero-based, so 7.0 gives index 6 and
        // 1.9 gives 0.
        int index = (int)value - 1;
        // The index is valid only from 0 to the node count minus 1. With 4 nodes, numbers 1 to 4
        // resolve, and 5 goes to the else branch.
        if (index >= 0 && index < stage.getMeshNodeCount()) {
            object.setNode2(stage.getMeshNode(index));
        } else {
            object.setNode2(null);
            // The reported index is the zero-based one, and 2 names the slot.
            importReport.addImportMessage(new UnknownNodeMessage(index, 2));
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
