/*
 * Records deleting a linear load from the project, covering both real linear loads and compound
 * loads. The constructor captures the load's name and, with indexOf2, its position in the
 * project's load list, so undo can reinsert it in place. redo saves the load state, and for a real
 * load also its variability provider state, clears any selection of the load or its compiled
 * parts, then removes the load and calls synchronizeLoads. undo reinserts the load at the saved
 * index, resynchronizes, then restores the saved states in that order.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.gui.MainFrame;

public class LinearLoadDeletionEdit extends IndependantTalrenEdit {

    private final LinearLoad linearLoad;
    private final String linearLoadName;
    /**
     * Read while the load is still in the project, before any redo removes it; undo passes it to
     * addLoad so the load returns to its former position.
     */
    private final int linearLoadIndex;

    private final MemoryEdit.LoadMemory loadMemory;

    // Only set for real linear loads, null for compound loads
    private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

    public LinearLoadDeletionEdit(LinearLoad linearLoad) {
        this.linearLoad = linearLoad;
        linearLoadName = linearLoad.getName();
        linearLoadIndex = ProjectUtils.getProject().getLoads().indexOf2(linearLoad);

        loadMemory = new MemoryEdit.LoadMemory();

        // Only a real load gets a variability handler. A compound load leaves it null, and both
        // uses below check for that.
        if (linearLoad instanceof RealLinearLoad)
            variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler(
                    (RealLinearLoad) linearLoad);
        else
            variabilityProviderMemoryHandler = null;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();

        done = false;

        ProjectUtils.getProject().addLoad(linearLoad, linearLoadIndex);
        ProjectUtils.getProject().synchronizeLoads();

        // The saved states are restored after reinsertion and resync, so they apply to the project
        // once the load is back.
        loadMemory.restore();

        if (variabilityProviderMemoryHandler != null)
            variabilityProviderMemoryHandler.restore();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        // Both snapshots are taken before removal, while the load is still part of the project,
        // and are overwritten on each redo.
        loadMemory.store();

        if (variabilityProviderMemoryHandler != null)
            variabilityProviderMemoryHandler.store();

        // Same selection check as in the addition edit: a direct match for a real load, and a
        // match against each compiled part for a compound load.
        if (linearLoad instanceof RealLinearLoad) {
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == linearLoad)
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        } else if (linearLoad instanceof CompoundLoad)
            for (Iterator iterator = ((CompoundLoad) linearLoad).iterator(); iterator
                    .hasNext();) {
                CompiledLinearLoad compiledLinearLoad = (CompiledLinearLoad) iterator.next();
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == compiledLinearLoad) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    break;
                }
            }

        ProjectUtils.getProject().removeLoad(linearLoad);
        ProjectUtils.getProject().synchronizeLoads();
        done = true;
    }

    public String getPresentationName() {
        if (linearLoad instanceof RealLinearLoad)
            return Resource.getLabel("supprimer_charge_lineaire",
                                     new String[] {"%c", linearLoadName});
        else
            return Resource.getLabel("supprimer_famille_charges_lineaires",
                                     new String[] {"%c", linearLoadName});
    }

    public String getDoneMessage() {
        if (linearLoad instanceof RealLinearLoad)
            return Resource.getLabel("charge_lineaire_supprimee");
        else
            return Resource.getLabel("famille_charges_lineaires_supprimee");
    }
}
