package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Edit object indicating a change in the loads amplitude at the right end of a
 * distributed load.
 */
public class DistributedLoadRightTailModificationEdit extends IndependantTalrenEdit {

	/**
	 * Modified load.
	 */
	private final RealDistributedLoad distributedLoad;

	/**
	 * Name of the modified load, in case it is modified before this edit is "undone".
	 */
	private final String distributedLoadName;

	/**
	 * Load amplitude at the right end of the edited load before modification.
	 */	
	private final double oldQ2;
	
	/**
	 * Load amplitude at the right end of the edited load after modification.
	 */	
	private final double newQ2;
	
	/**
	 * Indicates the modification of the distributed load in parameter.
	 * 
	 * @param distributedLoad Modified load.
	 * @param newQ2 Load amplitude at the right end of the edited load after modification.
	 */
	public DistributedLoadRightTailModificationEdit(RealDistributedLoad distributedLoad,
		double newQ2) {
		this.distributedLoad = distributedLoad;
		this.distributedLoadName = distributedLoad.getName();
		// The previous amplitude is read at construction, so the edit must be created before the
		// load's amplitude is changed.
		this.oldQ2 = distributedLoad.getQ2();
		this.newQ2 = newQ2;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// Undo writes back the amplitude captured at construction, even if the load was changed
		// again in between.
		distributedLoad.setQ2(oldQ2);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		distributedLoad.setQ2(newQ2);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("modifier_charge_repartie", new String[] { "%c",
			distributedLoadName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("charge_repartie_modifiee");
	}

}
