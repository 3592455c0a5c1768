/*
 * Drives the import of distributed loads into the current project. It reports whether such loads
 * exist, can delete all of them, creates each load under the next generated name, adds it, and
 * finally refreshes the main frame. Deletions and additions are edits applied with doo() and
 * registered with the main frame's undo manager. getFieldWorkers fixes the columns that a load row
 * can fill.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.DistributedLoadDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class DistributedLoadImportWorker implements ImportWorker<DistributedLoad> {

    @Override
    public boolean objectsExist() {
        return ProjectUtils.getProject().getLoadCount(DistributedLoad.class) > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {

        for (DistributedLoad distributedLoad : ProjectUtils.getProject().getLoads(DistributedLoad.class)) {
            // One deletion edit is registered for each existing load.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadDeletionEdit(distributedLoad).doo());
        }
    }

    @Override
    public DistributedLoad createObject(ImportReport importReport) {
        // A RealDistributedLoad is built here, which matches the cast in the load field workers.
        return new RealDistributedLoad(ProjectUtils.getProject(), DistributedLoadUtils.generateNextDistributedLoadName());
    }

    @Override
    public void addObject(DistributedLoad object, ImportReport importReport) {
        MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super DistributedLoad>> getFieldWorkers() {
        // Columns are listed as name, then the first point with q1, then the second point with q2,
        // then the angle.
        return new SmartList<FieldWorker<? super DistributedLoad>>()
            .add2(new LoadNameFieldWorker())
            .add2(new DistributedLoadX1FieldWorker())
            .add2(new DistributedLoadY1FieldWorker())
            .add2(new DistributedLoadQ1FieldWorker())
            .add2(new DistributedLoadX2FieldWorker())
            .add2(new DistributedLoadY2FieldWorker())
            .add2(new DistributedLoadQ2FieldWorker())
            .add2(new DistributedLoadAngleFieldWorker());
    }
}
