/*
 * Imports moments into the current project through the main frame's undo manager. Existing moments
 * are deleted as one undoable edit each. Each row becomes a RealMoment with a generated name, is
 * filled by the name, x, y and m field workers, and is added as an undoable edit. finalizeImport
 * only refreshes the main frame.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Moment;
import evrilio.talren.business.MomentUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealMoment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.MomentAdditionEdit;
import evrilio.talren.gui.undo.MomentDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class MomentImportWorker implements ImportWorker<Moment> {

    @Override
    public boolean objectsExist() {
        // Counts loads of the Moment class across the current project.
        return ProjectUtils.getProject().getLoadCount(Moment.class) > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        for (
            Moment moment :
            ProjectUtils.getProject().getLoads(Moment.class)
        ) {
            // Each deletion is wrapped in a MomentDeletionEdit, and the result of doo() is
            // registered with the undo manager, one edit per moment.
            MainFrame.getMainFrame().getUndoManager().
                addEdit(new MomentDeletionEdit(moment).doo());
        }
    }

    @Override
    public Moment createObject(ImportReport importReport) {
        // The generated name is only a starting value. LoadNameFieldWorker, first in
        // getFieldWorkers, can overwrite it.
        return new RealMoment(ProjectUtils.getProject(),
                              MomentUtils.generateNextMomentName());
    }

    @Override
    public void addObject(Moment object, ImportReport importReport) {
        // Additions go through MomentAdditionEdit in the same way as deletions, so every imported
        // moment is its own entry in the undo manager.
        MainFrame.getMainFrame().getUndoManager().
            addEdit(new MomentAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super Moment>> getFieldWorkers() {
        return new SmartList<FieldWorker<? super Moment>>().
               add2(new LoadNameFieldWorker()).
               add2(new MomentXFieldWorker()).
               add2(new MomentYFieldWorker()).
               add2(new MomentMFieldWorker());
    }
}
