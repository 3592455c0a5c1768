package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Edit for moving nails.
 *
 */
public class NailModificationEdit extends IndependantTalrenEdit {

	// Main parameters
	private final RealNail nail;
	/**
	 * Kept separately so the presentation name is built from the name the nail had when the edit
	 * was made.
	 */
	private final String nailName;
	private final Point2D oldPoint;
	private final Point2D newPoint;
	private final boolean enablingEditForX;
	private final boolean enablingEditForY;

	/**
	 * Constructor with the given nail and new coordinates.
	 * 
	 * @param nail nail (RealNail).
	 * @param newPoint new coordinates of the nail.
	 */
	public NailModificationEdit(RealNail nail, Point2D newPoint) {
		this.nail = nail;
		this.nailName = nail.getName();
		// Copies the current coordinates, because the nail's own point changes on redo.
		this.oldPoint = new Point2D.Double(nail.getPointX(), nail.getPointY());
		this.newPoint = newPoint;

		// Records which coordinates were not entered by the user; only those flags are set on redo
		// and cleared again on undo, while coordinates already entered stay entered.
		this.enablingEditForX = !nail.isPointXEntered();
		this.enablingEditForY = !nail.isPointYEntered();
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
	public void undo() throws CannotUndoException {

		if (!canUndo())
			throw new CannotUndoException();

		done = false;

		// Restores the memory of the edit
		nail.setPoint(oldPoint);
		if (enablingEditForX)
			nail.setPointXEntered(false);
		if (enablingEditForY)
			nail.setPointYEntered(false);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
	public void redo() throws CannotRedoException {

		if (!canRedo())
			throw new CannotRedoException();

		// Applies the new position
		nail.setPoint(newPoint);
		if (enablingEditForX)
			nail.setPointXEntered(true);
		if (enablingEditForY)
			nail.setPointYEntered(true);

		done = true;
	}

	@Override
	public String getPresentationName() {
		// Move nail %c
		return Resource.getLabel("deplacer_clou", new String[]{"%c", nailName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("clou_deplace");
	}
}
