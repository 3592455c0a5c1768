package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Edit object indicating a change in the coordinates of the right end of a distributed
 * load.
 */
public class DistributedLoadRightHeadModificationEdit extends IndependantTalrenEdit {

	/**
	 * Modified load.
	 */
	private final RealDistributedLoad distributedLoad;

	/**
	 * Name of the modified load, in case it is modified before this edit is "undone".
	 */
	private final String distributedLoadName;

	/**
	 * Coordinates of the right end of the edited load before modification.
	 */	
	private final Point2D oldPoint2;
	
	/**
	 * Coordinates of the right end of the edited load after modification.
	 */	
	private final Point2D newPoint2;
	
	/**
	 * Indicates if the abscissa of the right end of this edit was not modifiable when
	 * this edit was created.
	 */
	private final boolean enablingEditFor2X;
	
	/**
	 * Indicates if the ordinate of the right end of this edit was not modifiable when
	 * this edit was created.
	 */
	private final boolean enablingEditFor2Y;
	
	/**
	 * Indicates the modification of the distributed load in parameter.
	 * 
	 * @param distributedLoad Modified load.
	 * @param newPoint2 Coordinates of the right end of the edited load after modification.
	 */
	public DistributedLoadRightHeadModificationEdit(RealDistributedLoad distributedLoad,
		Point2D newPoint2) {
		this.distributedLoad = distributedLoad;
		this.distributedLoadName = distributedLoad.getName();
		// A copy of the current right end is taken so later changes to the load do not alter what
		// undo restores.
		this.oldPoint2 = new Point2D.Double(distributedLoad.getPoint2X(),
			distributedLoad.getPoint2Y());
		this.newPoint2 = newPoint2;
		// The flag is true when the abscissa was not entered by hand; only then does undo clear it
		// and redo set it.
		this.enablingEditFor2X = !distributedLoad.isPoint2XEntered();
		this.enablingEditFor2Y = !distributedLoad.isPoint2YEntered();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// The point is restored before the entered flags are cleared again.
		distributedLoad.setPoint2(oldPoint2);
		if (enablingEditFor2X) {
			distributedLoad.setPoint2XEntered(false);
		}
		if (enablingEditFor2Y) {
			distributedLoad.setPoint2YEntered(false);
		}		
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		distributedLoad.setPoint2(newPoint2);
		if (enablingEditFor2X) {
			distributedLoad.setPoint2XEntered(true);
		}
		if (enablingEditFor2Y) {
			distributedLoad.setPoint2YEntered(true);
		}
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
