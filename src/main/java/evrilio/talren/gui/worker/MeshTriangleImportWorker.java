/*
 * Imports mesh triangles into one Stage. Each row creates a StandardMeshTriangle with no nodes,
 * and three point field workers resolve its node numbers against the stage's current nodes. The
 * triangle is then added to the stage. finalizeImport reruns the interstitial pressure mesh
 * isovalue compilation task and refreshes the main frame.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.EndMode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.wizard.ImportReport;

public class MeshTriangleImportWorker implements ImportWorker<MeshTriangle> {
    
    private final Stage stage;
    
    public MeshTriangleImportWorker(Stage stage) {
        this.stage = stage;
    }

    @Override
    public boolean objectsExist() {
        return stage.getMeshTriangleCount() > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        // Only triangles are removed. The stage's mesh nodes stay, and the point workers look node
        // numbers up among them.
        stage.removeMeshTriangles();
    }

    @Override
    public MeshTriangle createObject(ImportReport importReport) {
        // All three nodes start null and are filled in by the point workers. A number that cannot
        // be resolved leaves its slot null.
        return new StandardMeshTriangle(stage, null, null, null);
    }

    @Override
    public void addObject(MeshTriangle object, ImportReport importReport) {
        stage.addMeshTriangle(object);
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        new TaskDialog(EndMode.ALWAYS_CLOSE,
                       new InterstitialPressureMeshIsovalueCompilationTask(stage));
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super MeshTriangle>> getFieldWorkers() {
        // Every point worker gets this stage, so node numbers are checked against the nodes it
        // holds when each row is processed.
        return new SmartList<FieldWorker<? super MeshTriangle>>(3).
               add2(new MeshTrianglePoint1FieldWorker(stage)).
               add2(new MeshTrianglePoint2FieldWorker(stage)).
               add2(new MeshTrianglePoint3FieldWorker(stage));
    }
}
