/*
 * Imports nails into the current project: it reports whether nails already exist, deletes them,
 * builds new named nails, adds each one, and refreshes the main frame. Each deletion and addition
 * is wrapped in a NailDeletionEdit or NailAdditionEdit, applied through doo(), and its result is
 * passed to the main frame's undo manager. getFieldWorkers supplies the field workers that write
 * imported values onto a nail.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.NailDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class NailImportWorker implements ImportWorker<Nail> {
    // Default==========================================================
    @Override
    public boolean objectsExist() {
        // Only reinforcements of the Nail class are counted, so other reinforcement kinds do not
        // make this true.
        return ProjectUtils.getProject().getReinforcementCount(Nail.class) > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        // Each nail gets its own deletion edit, so the undo manager receives one addEdit call per
        // nail removed.
        for (Nail nail : ProjectUtils.getProject().getReinforcements(Nail.class)) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit(nail).doo());
        }
    }

    @Override
    public Nail createObject(ImportReport importReport) {
        // The name is generated anew on each call, so successive nails get whatever names
        // NailUtils produces at that moment.
        return new RealNail(ProjectUtils.getProject(), NailUtils.generateNextNailName());
    }

    @Override
    public void addObject(Nail object, ImportReport importReport) {
        // The addition edit is applied through doo() and its result handed to the undo manager,
        // just as with deletions.
        MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        // Refreshes the whole main frame in a single call rather than once per nail.
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super Nail>> getFieldWorkers() {
        // A new list is built on each call. The wildcard type lets workers written for a supertype
        // of Nail, such as the Reinforcement ones, sit beside the Nail-specific workers, and the
        // returned sequence keeps the order shown.
        return new SmartList<FieldWorker<? super Nail>>()
                .add2(new ReinforcementNameFieldWorker())
                .add2(new ReinforcementXFieldWorker())
                .add2(new ReinforcementYFieldWorker())
                .add2(new NailLengthFieldWorker())
                .add2(new ReinforcementHorizontalSpacingFieldWorker())
                .add2(new ReinforcementAngleFieldWorker())
                .add2(new ReinforcementSpreadBaseWidthFieldWorker())
                .add2(new ReinforcementSpreadAngleFieldWorker())
                .add2(new NailTrPrecalculatedFieldWorker())
                .add2(new ReinforcementTrFieldWorker())
                .add2(new NailBarDiameterFieldWorker())
                .add2(new NailElasticalLimitFieldWorker())
                .add2(new NailRscCalculatedWithQsFieldWorker())
                .add2(new NailRscFieldWorker())
                .add2(new NailEquivalentRadiusFieldWorker())
                .add2(new NailCalculationRuleFieldWorker())
                .add2(new NailVariableShearFieldWorker())
                .add2(new NailImposedShearFieldWorker())
                .add2(new NailTensileCalculationModeFieldWorker())
                .add2(new NailPlasticizationMomentFieldWorker())
                .add2(new NailEiFieldWorker())
                .add2(new NailShearCalculationModeFieldWorker())
                .add2(new NailCriticalAngleFieldWorker())
        ;
    }
}
