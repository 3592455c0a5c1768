/*
 * Records adding a linear load to the project, where the load is either a real linear load or a
 * compound load iterated as compiled linear loads. redo stores the current load state in a
 * LoadMemory, adds the load and calls synchronizeLoads. undo clears the panel selection when it is
 * the load or one of its compiled parts, removes the load, resynchronizes, then restores the
 * stored state. redo must run before undo, since undo restores what redo stored.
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

public class LinearLoadAdditionEdit extends IndependantTalrenEdit {

    private final LinearLoad linearLoad;
    /**
     * The name is read once at construction, so labels built later show this name even if the load
     * is renamed.
     */
    private final String linearLoadName;

    /**
     * Filled by store in redo and read back by restore in undo, after the load has been removed.
     */
    private final MemoryEdit.LoadMemory loadMemory;

    public LinearLoadAdditionEdit(LinearLoad linearLoad) {
        this.linearLoad = linearLoad;
        linearLoadName = linearLoad.getName();

        loadMemory = new MemoryEdit.LoadMemory();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();

        done = false;
        // A real load is compared directly with the selection; a compound load is compared through
        // each compiled part, since the panel may be selecting one of those.
        if (linearLoad instanceof RealLinearLoad) {
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == linearLoad)
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        } else if (linearLoad instanceof CompoundLoad)
            for (Iterator iterator = ((CompoundLoad) linearLoad).iterator(); iterator
                    .hasNext();) {
                CompiledLinearLoad compiledLinearLoad = (CompiledLinearLoad) iterator.next();
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == compiledLinearLoad) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    // One match is enough because the selection is a single paintable.
                    break;
                }
            }

        ProjectUtils.getProject().removeLoad(linearLoad);
        ProjectUtils.getProject().synchronizeLoads();

        // Restored last, after synchronizeLoads has run, so the stored state is what remains in
        // the end.
        loadMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();

        loadMemory.store();

        ProjectUtils.getProject().addLoad(linearLoad);
        ProjectUtils.getProject().synchronizeLoads();
        done = true;
    }

    public String getPresentationName() {
        // The stored name goes into the label through the %c key; any load that is not a real
        // linear load gets the family wording.
        if (linearLoad instanceof RealLinearLoad) {
            return Resource.getLabel("ajouter_charge_lineaire",
                                     new String[] {"%c", linearLoadName});
        } else
            return Resource.getLabel(
                    "ajouter_famille_charges_lineaires2",
                    new String[] {"%c", linearLoadName});
    }

    public String getDoneMessage() {
        if (linearLoad instanceof RealLinearLoad)
            return Resource.getLabel("charge_lineaire_creee");
        else
            return Resource.getLabel("famille_charges_lineaires_creee");
    }
}
