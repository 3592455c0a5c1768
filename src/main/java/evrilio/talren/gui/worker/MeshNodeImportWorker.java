/*
 * Imports mesh nodes into one Stage. Existing nodes can be cleared first. Each row becomes a
 * StandardMeshNode bound to the stage, is filled by the x, y and pressure field workers, and is
 * added to the stage. finalizeImport then runs the interstitial pressure mesh isovalue compilation
 * task on that stage and refreshes the main frame.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.EndMode;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.wizard.ImportReport;

public class MeshNodeImportWorker implements ImportWorker<MeshNode> {
    
    /**
     * Every created node is bound to this stage and is added to it.
     */
    private final Stage stage;
    
    public MeshNodeImportWorker(Stage stage) {
        this.stage = stage;
    }

    @Override
    public boolean objectsExist() {
        return stage.getMeshNodeCount() > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        stage.removeMeshNodes();
    }

    @Override
    public MeshNode createObject(ImportReport importReport) {
        return new StandardMeshNode(stage);
    }

    @Override
    public void addObject(MeshNode object, ImportReport importReport) {
        stage.addMeshNode(object);
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        // The compilation task is built on this stage's current nodes and run through a TaskDialog
        // created with ALWAYS_CLOSE. The dialog is not kept, and the frame update follows it.
        new TaskDialog(EndMode.ALWAYS_CLOSE,
                       new InterstitialPressureMeshIsovalueCompilationTask(stage));
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super MeshNode>> getFieldWorkers() {
        // The capacity of 3 matches the three workers, in order x, y, pressure.
        return new SmartList<FieldWorker<? super MeshNode>>(3).
               add2(new MeshNodeXFieldWorker()).
               add2(new MeshNodeYFieldWorker()).
               add2(new MeshNodePressureFieldWorker());
    }
}
