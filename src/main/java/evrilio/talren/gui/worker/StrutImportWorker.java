/*
 * Runs the import of struts into the current project. It checks for existing struts, deletes each
 * of them with its own undoable edit, builds RealStrut objects with generated names and registers
 * each finished strut through an addition edit. At the end it refreshes the main frame.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Strut;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.StrutAdditionEdit;
import evrilio.talren.gui.undo.StrutDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class StrutImportWorker
implements ImportWorker<Strut>
{

    @Override
    public boolean objectsExist()
    {
        // Only reinforcements of class Strut are counted, so strips or other reinforcement kinds
        // do not make this true.
        return ProjectUtils.getProject().getReinforcementCount(Strut.class) > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport)
    {
        // Each strut gets its own deletion edit, so undoing the removal restores the struts one
        // step at a time.
        for (Strut existingObject : ProjectUtils.getProject().getReinforcements(Strut.class))
        {
            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(existingObject).doo());
        }
    }

    @Override
    public Strut createObject(ImportReport importReport)
    {
        // The next name is generated on each call, which gives every strut a default name that
        // ReinforcementNameFieldWorker can replace.
        return new RealStrut(ProjectUtils.getProject(), StrutUtils.generateNextStrutName());
    }

    @Override
    public void addObject(Strut object, ImportReport importReport)
    {
        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport)
    {
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super Strut>> getFieldWorkers()
    {
        // Only the shared reinforcement workers are listed; unlike the strip import there is no
        // length, width or calculation-mode worker.
        return new SmartList<FieldWorker<? super Strut>>()
                .add2(new ReinforcementNameFieldWorker())
                .add2(new ReinforcementXFieldWorker())
                .add2(new ReinforcementYFieldWorker())
                .add2(new ReinforcementHorizontalSpacingFieldWorker())
                .add2(new ReinforcementAngleFieldWorker())
                .add2(new ReinforcementSpreadBaseWidthFieldWorker())
                .add2(new ReinforcementSpreadAngleFieldWorker())
                .add2(new ReinforcementTrFieldWorker());
    }

}
