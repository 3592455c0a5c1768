package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Edit object indicating a change in the coordinates of the left end of a distributed
 * load.
 */
public class DistributedLoadLeftHeadModificationEdit extends IndependantTalrenEdit {

	/**
	 * Modified load.
	 */
	private final RealDistributedLoad distributedLoad;

	/**
	 * Name of the modified load, in case it is modified before this edit is "undone".
	 */
	private final String distributedLoadName;

	/**
	 * Coordinates of the left end of the edited load before modification.
	 */	
	private final Point2D oldPoint1;
	
	/**
	 * Coordinates of the left end of the edited load after modification.
	 */	
	private final Point2D newPoint1;
	
	/**
	 * Indicates if the abscissa of the left end of this edit was not modifiable when
	 * this edit was created.
	 */
	private final boolean enablingEditFor1X;
	
	/**
	 * Indicates if the ordinate of the left end of this edit was not modifiable when
	 * this edit was created.
	 */
	private final boolean enablingEditFor1Y;	
	
	/**
	 * Indicates the modification of the distributed load in parameter.
	 * 
	 * @param distributedLoad Modified load.
	 * @param newPoint1 Coordinates of the left end of the edited load after modification.
	 */
	public DistributedLoadLeftHeadModificationEdit(RealDistributedLoad distributedLoad,
		Point2D newPoint1) {
		this.distributedLoad = distributedLoad;
		this.distributedLoadName = distributedLoad.getName();
		// A fresh point is built from the current coordinates so later moves of the load do not
		// change the value restored by undo.
		this.oldPoint1 = new Point2D.Double(distributedLoad.getPoint1X(),
			distributedLoad.getPoint1Y());
		this.newPoint1 = newPoint1;
		// The flag is true when the abscissa was not entered by hand, so only that flag is toggled
		// back and forth by undo and redo; a value already entered stays entered.
		this.enablingEditFor1X = !distributedLoad.isPoint1XEntered();
		this.enablingEditFor1Y = !distributedLoad.isPoint1YEntered();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// The point is restored before the entered flags are cleared again.
		distributedLoad.setPoint1(oldPoint1);
		if (enablingEditFor1X) {
			distributedLoad.setPoint1XEntered(false);
		}
		if (enablingEditFor1Y) {
			distributedLoad.setPoint1YEntered(false);
		}		
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		distributedLoad.setPoint1(newPoint1);
		// Redo marks as entered only the coordinates that were not entered when the edit was
		// created.
		if (enablingEditFor1X) {
			distributedLoad.setPoint1XEntered(true);
		}
		if (enablingEditFor1Y) {
			distributedLoad.setPoint1YEntered(true);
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
