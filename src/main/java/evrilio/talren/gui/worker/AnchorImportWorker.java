/*
 * Drives the import of anchors into the current project. It reports whether anchors already exist,
 * can delete all of them, creates each new anchor under the next generated name, adds it, and
 * finally refreshes the main frame. Each deletion and addition is an edit applied with doo() and
 * registered with the main frame's undo manager. getFieldWorkers fixes which columns an anchor row
 * can fill and the order in which they are listed.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.AnchorAdditionEdit;
import evrilio.talren.gui.undo.AnchorDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class AnchorImportWorker implements ImportWorker<Anchor> {

    @Override
    public boolean objectsExist() {
        return ProjectUtils.getProject().getReinforcementCount(Anchor.class) > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {

        for (Anchor anchor : ProjectUtils.getProject().getReinforcements(Anchor.class)) {
            // Each existing anchor gets its own deletion edit, so the undo manager receives one
            // edit per anchor.
            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(anchor).doo());
        }
    }

    @Override
    public Anchor createObject(ImportReport importReport) {
        // A RealAnchor is created here, and that is the type the anchor field workers cast to.
        return new RealAnchor(ProjectUtils.getProject(), AnchorUtils.generateNextAnchorName());
    }

    @Override
    public void addObject(Anchor object, ImportReport importReport) {
        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super Anchor>> getFieldWorkers() {
        return new SmartList<FieldWorker<? super Anchor>>()
            .add2(new ReinforcementNameFieldWorker())
            .add2(new ReinforcementXFieldWorker())
            .add2(new ReinforcementYFieldWorker())
            .add2(new AnchorGroutedLengthFieldWorker())
            .add2(new AnchorUngroutedLengthFieldWorker())
            .add2(new ReinforcementHorizontalSpacingFieldWorker())
            .add2(new ReinforcementAngleFieldWorker())
            .add2(new ReinforcementSpreadBaseWidthFieldWorker())
            .add2(new ReinforcementSpreadAngleFieldWorker())
            .add2(new AnchorCalculationRuleFieldWorker())
            .add2(new AnchorRqsFieldWorker())
            .add2(new ReinforcementTrFieldWorker());
    }
}
