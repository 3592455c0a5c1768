package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Edit object indicating the deletion of a distributed load from the model.
 */
public class DistributedLoadDeletionEdit extends IndependantTalrenEdit {

	/**
	 * Edited load.
	 */
	private final DistributedLoad distributedLoad;

	/**
	 * Name of the edited load, in case it is modified before this edit is "undone".
	 */
	private final String distributedLoadName;

	/**
	 * Index of the edited load in the load list.
	 */
	private final int distributedLoadIndex;

	/**
	 * Object used to restore the links the edited load had, before it is deleted.
	 */
	private final MemoryEdit.LoadMemory loadMemory;

	/**
	 * Object used to restore the links the variability providers of the edited load had,
	 * before it is deleted.
	 */
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

	/**
	 * Indicates the deletion of the distributed load in parameter.
	 * 
	 * @param distributedLoad Edited load.
	 */
	public DistributedLoadDeletionEdit(DistributedLoad distributedLoad) {
		this.distributedLoad = distributedLoad;
		this.distributedLoadName = distributedLoad.getName();
		// The index is captured before the load is removed, so undo can reinsert it at its former
		// position in the load list.
		this.distributedLoadIndex = ProjectUtils.getProject().getLoads().indexOf2(distributedLoad);
		this.loadMemory = new MemoryEdit.LoadMemory();
		// Only a real load has variability providers whose links must be kept; for any other kind
		// the handler stays null and is skipped.
		if (distributedLoad instanceof RealDistributedLoad)
			this.variabilityProviderMemoryHandler =
				new MemoryEdit.VariabilityProviderMemoryHandler((RealDistributedLoad) distributedLoad);
		else
			this.variabilityProviderMemoryHandler = null;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		// The flag is cleared first so the edit reads as undone even while the load is being
		// restored.
		done = false;
		ProjectUtils.getProject().addLoad(distributedLoad, distributedLoadIndex);
		// The load list is synchronized after reinsertion and before the links are restored, so
		// that restoring them works against the updated list.
		ProjectUtils.getProject().synchronizeLoads();
		loadMemory.restore();
		if (variabilityProviderMemoryHandler != null)
			variabilityProviderMemoryHandler.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// Links are stored on every redo, just before removal, so the memory reflects the state at
		// the moment of deletion rather than when the edit was created.
		loadMemory.store();
		if (variabilityProviderMemoryHandler != null)
			variabilityProviderMemoryHandler.store();
		if (distributedLoad instanceof RealDistributedLoad) {
			// A selected load is deselected before removal so the graphical panel does not keep a
			// selection on a load that is no longer in the project.
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == distributedLoad) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		} else if (distributedLoad instanceof CompoundLoad) {
			// For a compound load the selection may be one of its compiled loads; at most one can
			// be selected, so the loop stops at the first match.
			for (CompiledDistributedLoad compiledDistributedLoad :
				((CompoundLoad<CompiledDistributedLoad>) distributedLoad)) {
				if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ==
						compiledDistributedLoad) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		ProjectUtils.getProject().removeLoad(distributedLoad);
		ProjectUtils.getProject().synchronizeLoads();
		done = true;
	}

	@Override
	public String getPresentationName() {
		// The label depends on the kind of load: a real load uses the single-load label, any other
		// uses the family label.
		return distributedLoad instanceof RealDistributedLoad ?
			Resource.getLabel("supprimer_charge_repartie", new String[] { "%c",
				distributedLoadName }) :
			Resource.getLabel("supprimer_famille_charges_reparties", new String[] { "%c",
				distributedLoadName });
	}

	@Override
	public String getDoneMessage() {
		return distributedLoad instanceof RealDistributedLoad ?
			Resource.getLabel("charge_repartie_supprimee") :
			Resource.getLabel("famille_charges_reparties_supprimee");
	}

}
