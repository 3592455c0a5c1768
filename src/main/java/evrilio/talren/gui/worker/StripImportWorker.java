/*
 * Runs the import of strips into the current project. It checks whether any strips exist, deletes
 * the existing ones, builds RealStrip objects with generated names, registers each one through an
 * undo edit and refreshes the main frame at the end. The field workers from getFieldWorkers write
 * imported values onto a strip built by createObject, which addObject then registers.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Strip;
import evrilio.talren.business.StripUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.StripAdditionEdit;
import evrilio.talren.gui.undo.StripDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class StripImportWorker
implements ImportWorker<Strip>
{

    @Override
    public boolean objectsExist()
    {
        // Only reinforcements of class Strip are counted, so other reinforcement kinds in the
        // project do not count as existing objects.
        return ProjectUtils.getProject().getReinforcementCount(Strip.class) > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport)
    {
        // Each strip gets its own deletion edit, so the undo manager holds one step per removed
        // strip, unlike the single edit in the soil layer import.
        for (Strip existingObject : ProjectUtils.getProject().getReinforcements(Strip.class))
        {
            MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(existingObject).doo());
        }
    }

    @Override
    public Strip createObject(ImportReport importReport)
    {
        // A RealStrip is built because the length, width and calculation-mode workers cast the
        // strip to that class.
        return new RealStrip(ProjectUtils.getProject(), StripUtils.generateNextStripName());
    }

    @Override
    public void addObject(Strip object, ImportReport importReport)
    {
        MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport)
    {
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super Strip>> getFieldWorkers()
    {
        // The shared reinforcement workers are mixed with strip-only ones; the wildcard type lets
        // workers declared for a supertype of Strip share the list.
        return new SmartList<FieldWorker<? super Strip>>()
                .add2(new ReinforcementNameFieldWorker())
                .add2(new ReinforcementXFieldWorker())
                .add2(new ReinforcementYFieldWorker())
                .add2(new StripLengthFieldWorker())
                .add2(new StripWidthFieldWorker())
                .add2(new ReinforcementHorizontalSpacingFieldWorker())
                .add2(new ReinforcementAngleFieldWorker())
                .add2(new ReinforcementSpreadBaseWidthFieldWorker())
                .add2(new ReinforcementSpreadAngleFieldWorker())
                .add2(new ReinforcementTrFieldWorker())
                .add2(new StripCalculationModeFieldWorker());
    }

}
