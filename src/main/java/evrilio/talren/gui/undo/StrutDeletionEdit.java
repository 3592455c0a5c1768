/*
 * Records removing a strut or a compound reinforcement so it can be put back at its former place.
 * The list position is taken at construction, while the strut is still in the project. redo stores
 * the reinforcement memory and, for a real strut, its variability-provider memory. It then clears
 * a selection that points at the strut or at one of its compiled struts, removes the strut and
 * synchronizes. undo reinserts the strut at the saved position, synchronizes and restores both
 * memories in that order.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Strut;
import evrilio.talren.gui.MainFrame;

public class StrutDeletionEdit extends IndependantTalrenEdit {
    private final Strut strut;
    private final String strutName;
    /**
     * Position in the project's reinforcement list before deletion. undo passes it to
     * addReinforcement so the order of reinforcements is kept.
     */
    private final int strutIndex;
    private final ReinforcementMemory reinforcementMemory;
    /**
     * Null unless the strut is a RealStrut; both undo and redo test it before use.
     */
    private final VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

    public StrutDeletionEdit(Strut strut) {
        this.strut = strut;
        strutName = strut.getName();
        strutIndex = ProjectUtils.getProject().getReinforcements().indexOf2(strut);
        reinforcementMemory = new ReinforcementMemory();

        if (strut instanceof RealStrut)
            variabilityProviderMemoryHandler = new VariabilityProviderMemoryHandler((RealStrut) strut);
        else
            variabilityProviderMemoryHandler = null;
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        // Reinsertion and synchronization come before the restores, so the restored state applies
        // to a project that already contains the strut again.
        ProjectUtils.getProject().addReinforcement(strut, strutIndex);
        ProjectUtils.getProject().synchronizeReinforcements();
        reinforcementMemory.restore();

        if (variabilityProviderMemoryHandler != null) {
            variabilityProviderMemoryHandler.restore();
        }
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        // The memories are stored before removal so that undo can restore them once the strut is
        // back.
        reinforcementMemory.store();

        if (variabilityProviderMemoryHandler != null) {
            variabilityProviderMemoryHandler.store();
        }

        // Clearing the selection before removal keeps the graphical panel from holding a paintable
        // that is no longer in the project. For a compound reinforcement, each compiled strut is
        // checked.
        if (strut instanceof RealStrut) {
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strut)
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        else if (strut instanceof CompoundReinforcement) {
            for (Iterator iterator = ((CompoundReinforcement) strut).iterator(); iterator.hasNext();) {
                CompiledStrut compiledStrut = (CompiledStrut) iterator.next();
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == compiledStrut) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    break;
                }
            }
        }

        ProjectUtils.getProject().removeReinforcement(strut);
        ProjectUtils.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        if (strut instanceof RealStrut)
            return Resource.getLabel("supprimer_buton", new String[]{"%b", strutName});
        else
            return Resource.getLabel("supprimer_famille_butons", new String[]{"%b", strutName});
    }

    public String getDoneMessage() {
        if (strut instanceof RealStrut)
            return Resource.getLabel("buton_supprime");
        else
            return Resource.getLabel("famille_butons_supprimee");
    }
}
