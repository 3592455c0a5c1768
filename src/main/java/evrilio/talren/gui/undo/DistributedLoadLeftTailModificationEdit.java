package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Edit object indicating a change in the loads amplitude at the left end of a
 * distributed load.
 */
public class DistributedLoadLeftTailModificationEdit extends IndependantTalrenEdit {

	/**
	 * Modified load.
	 */
	private final RealDistributedLoad distributedLoad;

	/**
	 * Name of the modified load, in case it is modified before this edit is "undone".
	 */
	private final String distributedLoadName;

	/**
	 * Load amplitude at the left end of the edited load before modification.
	 */	
	private final double oldQ1;
	
	/**
	 * Load amplitude at the left end of the edited load after modification.
	 */	
	private final double newQ1;
	
	/**
	 * Indicates the modification of the distributed load in parameter.
	 * 
	 * @param distributedLoad Modified load.
	 * @param newQ1 Load amplitude at the left end of the edited load after modification.
	 */
	public DistributedLoadLeftTailModificationEdit(RealDistributedLoad distributedLoad,
		double newQ1) {
		this.distributedLoad = distributedLoad;
		this.distributedLoadName = distributedLoad.getName();
		// The previous amplitude is read at construction, so the edit must be created before the
		// load's amplitude is changed.
		this.oldQ1 = distributedLoad.getQ1();
		this.newQ1 = newQ1;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// Undo writes back the amplitude captured at construction, even if the load was changed
		// again in between.
		distributedLoad.setQ1(oldQ1);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		distributedLoad.setQ1(newQ1);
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
