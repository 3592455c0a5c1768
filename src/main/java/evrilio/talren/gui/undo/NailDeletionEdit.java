/*
 * Undoable removal of a real nail or a compound reinforcement from the project's reinforcement
 * list. The constructor records the nail, its name and its position in that list. Redo snapshots
 * the reinforcement memory, and for a real nail its variability memory, then drops any selection
 * tied to the nail, removes it and resynchronizes. Undo reinserts the nail at the recorded index,
 * resynchronizes and restores the snapshots taken by redo.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.Nail;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.MainFrame;

/**
 * Edit for deletion of real nails and reinforcements.
 *
 */
public class NailDeletionEdit extends IndependantTalrenEdit {

	// Main parameters
	private final Nail nail;
	private final String nailName;
	/**
	 * Taken while the nail is still in the list, so undo can put it back in the same slot.
	 */
	private final int nailIndex;

	// Edit memories
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	/**
	 * Null for compound reinforcements, so undo and redo both check it before use.
	 */
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

	/**
	 * Constructor with the given nail.
	 * 
	 * @param nail nail (RealNail or CompoundReinforcement).
	 */
	public NailDeletionEdit(Nail nail) {

		this.nail = nail;
		this.nailName = nail.getName();
		this.nailIndex = ProjectUtils.getProject().getReinforcements().indexOf2(nail);

		this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
		if (nail instanceof RealNail) {
			this.variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealNail) nail);
		} else {
			this.variabilityProviderMemoryHandler = null;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
	public void undo() throws CannotUndoException {

		if (!canUndo())
			throw new CannotUndoException();

		done = false;

		// Retrieves the deleted reinforcement
		ProjectUtils.getProject().addReinforcement(nail, nailIndex);
		// The reinforcement memory is restored only after this resync, so the resync cannot
		// overwrite the restored state.
		ProjectUtils.getProject().synchronizeReinforcements();

		// Restores the memory of the edit
		this.reinforcementMemory.restore();
		if (variabilityProviderMemoryHandler != null)
			this.variabilityProviderMemoryHandler.restore();
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
	public void redo() throws CannotRedoException {

		if (!canRedo())
			throw new CannotRedoException();

		// Stores initial state
		this.reinforcementMemory.store();
		if (variabilityProviderMemoryHandler != null)
			this.variabilityProviderMemoryHandler.store();

		if (nail instanceof RealNail) {
			// Clears the selection before removal, so the panel does not keep a deleted nail
			// selected.
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail)
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		} else if (nail instanceof CompoundReinforcement) {
			// A compound reinforcement is never selected itself, so each of its compiled nails is
			// compared by identity; the loop stops at the first match because only one paintable
			// is selected.
			Iterator iterator = ((CompoundReinforcement) nail).iterator();
			while (iterator.hasNext()) {
				CompiledNail compiledNail = (CompiledNail) iterator.next();
				if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == compiledNail) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}

		// Removes the nail
		ProjectUtils.getProject().removeReinforcement(nail);
		ProjectUtils.getProject().synchronizeReinforcements();

		done = true;
	}

	/**
	 * Uses the name captured at construction, so the undo list text stays the same even if the
	 * nail is renamed later.
	 */
	@Override
	public String getPresentationName() {
		// Delete nail %c
		if (nail instanceof RealNail)
			return Resource.getLabel("supprimer_clou", new String[]{"%c", nailName});
		else
			// Delete reinforcement %c
			return Resource.getLabel("supprimer_famille_clous", new String[]{"%c", nailName});
	}

	@Override
	public String getDoneMessage() {
		if (nail instanceof RealNail)
			return Resource.getLabel("clou_supprime");
		else
			return Resource.getLabel("famille_clous_supprimee");
	}
}
