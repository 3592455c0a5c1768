/*
 * Imports linear loads into the current project, one new load per imported row. objectsExist and
 * removeObjects let existing linear loads be cleared before the import. For each row, createObject
 * builds a load with a generated name, the field workers from getFieldWorkers fill in its
 * attributes, and addObject registers it through an undoable addition edit. finalizeImport then
 * refreshes the main frame.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.LinearLoadAdditionEdit;
import evrilio.talren.gui.undo.LinearLoadDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * An {@link ImportWorker} for linear loads.
 */
public class LinearLoadImportWorker implements ImportWorker<LinearLoad> {

  /**
   * Creates a new {@link LinearLoadImportWorker}.
   */
  public LinearLoadImportWorker () {
  }

  /*
   * @see
   * evrilio.talren.gui.worker.ImportWorker#objectsExist()
   */
  public boolean objectsExist () {
    // True as soon as the project holds at least one linear load.
    return ProjectUtils.getProject().getLoadCount(LinearLoad.class) > 0;
  }

  /*
   * @see
   * evrilio.talren.gui.worker.ImportWorker#removeObjects(evrilio.talren
   * .gui.wizard.ImportReport)
   */
  public void removeObjects (ImportReport report) {
    // Each deletion is a separate LinearLoadDeletionEdit. It is applied with doo() and then
    // registered with the undo manager.
    for (final LinearLoad linearLoad : ProjectUtils.getProject().getLoads(LinearLoad.class)) {
      MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(linearLoad).doo());
    }
  }

  /*
   * @see
   * evrilio.talren.gui.worker.ImportWorker#createObject(evrilio.talren
   * .gui.wizard.ImportReport)
   */
  public LinearLoad createObject (ImportReport report) {
    // Each row starts from a fresh load that carries the current project and a name from
    // LinearLoadUtils.
    return new RealLinearLoad(ProjectUtils.getProject(),
        LinearLoadUtils.generateNextLinearLoadName());
  }

  /*
   * @see
   * evrilio.talren.gui.worker.ImportWorker#addObject(evrilio.common.
   * Nameable, evrilio.talren.gui.wizard.ImportReport)
   */
  public void addObject (LinearLoad object, ImportReport report) {
    // Adding through LinearLoadAdditionEdit gives each imported load its own undo entry, applied
    // right away with doo().
    MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadAdditionEdit(object).doo());
  }

  /*
   * @see
   * evrilio.talren.gui.worker.ImportWorker#finalizeImport(evrilio.
   * talren.gui.wizard.ImportReport)
   */
  public void finalizeImport (ImportReport report) {
    // Refreshes the whole main frame so that the newly added loads are shown.
    MainFrame.getMainFrame().updateAll();
  }

  /*
   * @see evrilio.talren.gui.worker.ImportWorker#getFieldWorkers()
   */
  public Sequence<FieldWorker<? super LinearLoad>> getFieldWorkers () {
    // The columns offered to the wizard are, in order: name, x, y, q, angle, spread base width and
    // spread angle.
    return new SmartList().add2(new LoadNameFieldWorker()).add2(new LinearLoadXFieldWorker())
        .add2(new LinearLoadYFieldWorker()).add2(new LinearLoadQFieldWorker())
        .add2(new LinearLoadAngleFieldWorker()).add2(new LinearLoadSpreadBaseWidthFieldWorker())
        .add2(new LinearLoadSpreadAngleFieldWorker());
  }

}
