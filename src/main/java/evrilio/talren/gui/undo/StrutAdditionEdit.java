/*
 * Records adding a strut or a compound reinforcement to the project so the addition can be taken
 * back and reapplied. redo stores the reinforcement memory, adds the strut and synchronizes the
 * project's reinforcements. undo first clears any graphical selection that points at the strut or
 * at one of its compiled struts. It then removes the strut, synchronizes and restores that memory.
 * The name is captured at construction, so the labels keep the name the strut had when the edit
 * was made.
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

public class StrutAdditionEdit extends IndependantTalrenEdit {
    private final Strut strut;
    private final String strutName;
    /**
     * Filled by store() in redo before the strut is added, and read back by restore() in undo
     * after the strut is removed, so redo must have run before undo.
     */
    private final ReinforcementMemory reinforcementMemory;

    public StrutAdditionEdit(Strut strut) {
        this.strut = strut;
        strutName = strut.getName();
        reinforcementMemory = new ReinforcementMemory();
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;

        // For a compound reinforcement, the selection is compared with each compiled strut it
        // iterates over. The loop stops at the first match, since the panel holds a single
        // selected paintable.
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
        reinforcementMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        reinforcementMemory.store();
        ProjectUtils.getProject().addReinforcement(strut);
        ProjectUtils.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        // Plain struts and families of struts use different labels. The "%b" placeholder is
        // replaced by the name captured at construction.
        if (strut instanceof RealStrut)
            return Resource.getLabel("ajouter_buton", new String[]{"%b", strutName});
        else
            return Resource.getLabel("ajouter_famille_butons2", new String[]{"%b", strutName});
    }

    public String getDoneMessage() {
        if (strut instanceof RealStrut)
            return Resource.getLabel("buton_cree");
        else
            return Resource.getLabel("famille_butons_creee");
    }
}
