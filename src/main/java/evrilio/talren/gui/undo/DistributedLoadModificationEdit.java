package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Edit object indicating a change in the coordinates of a distributed load.
 */
public class DistributedLoadModificationEdit extends IndependantTalrenEdit {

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
	 * Coordinates of the right end of the edited load before modification.
	 */	
	private final Point2D oldPoint2;
	
	/**
	 * Coordinates of the right end of the edited load after modification.
	 */		private final Point2D newPoint2;
	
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
	 * @param newPoint1 Coordinates of the left end of the edited load after modification.
	 */
	public DistributedLoadModificationEdit(RealDistributedLoad distributedLoad,
		Point2D newPoint1) {
		this.distributedLoad = distributedLoad;
		this.distributedLoadName = distributedLoad.getName();
		this.oldPoint1 = new Point2D.Double(distributedLoad.getPoint1X(),
			distributedLoad.getPoint1Y());
		this.oldPoint2 = new Point2D.Double(distributedLoad.getPoint2X(),
			distributedLoad.getPoint2Y());
		this.newPoint1 = newPoint1;
		// The right end is shifted by the same offset as the left end, which keeps the load's
		// length and orientation. For example, with left end (0, 0) moved to (2, 1) and right end
		// at (5, 0), the new right end is (7, 1).
		this.newPoint2 = new Point2D.Double(newPoint1.getX() - oldPoint1.getX() +
			oldPoint2.getX(), newPoint1.getY() - oldPoint1.getY() + oldPoint2.getY());
		// Each flag is true when that coordinate was not entered by hand; undo clears and redo
		// sets only those flags, leaving coordinates already entered unchanged.
		this.enablingEditFor1X = !distributedLoad.isPoint1XEntered();
		this.enablingEditFor1Y = !distributedLoad.isPoint1YEntered();
		this.enablingEditFor2X = !distributedLoad.isPoint2XEntered();
		this.enablingEditFor2Y = !distributedLoad.isPoint2YEntered();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// Both ends are restored from copies taken at construction before any entered flag is
		// reset.
		distributedLoad.setPoint1(oldPoint1);
		distributedLoad.setPoint2(oldPoint2);
		if (enablingEditFor1X) {
			distributedLoad.setPoint1XEntered(false);
		}
		if (enablingEditFor1Y) {
			distributedLoad.setPoint1YEntered(false);
		}	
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
		distributedLoad.setPoint1(newPoint1);
		// The right end uses the shifted point computed at construction, not a value read from the
		// load at redo time.
		distributedLoad.setPoint2(newPoint2);
		if (enablingEditFor1X) {
			distributedLoad.setPoint1XEntered(true);
		}
		if (enablingEditFor1Y) {
			distributedLoad.setPoint1YEntered(true);
		}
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
		return Resource.getLabel("deplacer_charge_repartie", new String[] { "%c",
			distributedLoadName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("charge_repartie_deplacee");
	}

}
