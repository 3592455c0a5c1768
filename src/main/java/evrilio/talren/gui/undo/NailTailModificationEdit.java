package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Edit for modification of the tail of nails.
 *
 */
public class NailTailModificationEdit extends IndependantTalrenEdit {

	// Main parameters
	private final RealNail nail;
	private final String nailName;
	/**
	 * Old length and angle are read at construction, so the edit must be created before the nail
	 * is changed.
	 */
	private final double oldLength;
	private final double newLength;
	private final double oldAngle;
	private final double newAngle;

	/**
	 * Constructor with the given nail and new length and angle.
	 * 
	 * @param nail nail (RealNail).
	 * @param newLength new nail length.
	 * @param newAngle new nail angle.
	 */
	public NailTailModificationEdit(RealNail nail, double newLength,
			double newAngle) {
		this.nail = nail;
		this.nailName = nail.getName();
		this.oldLength = nail.getLength();
		this.newLength = newLength;
		this.oldAngle = nail.getAngle();
		this.newAngle = newAngle;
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
		nail.setLength(oldLength);
		// Length and angle are always restored together, as redo sets both.
		nail.setAngle(oldAngle);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
	public void redo() throws CannotRedoException {

		if (!canRedo())
			throw new CannotRedoException();

		// Applies the new length and angle
		nail.setLength(newLength);
		nail.setAngle(newAngle);

		done = true;
	}

	@Override
	public String getPresentationName() {
		// Edit of nail %c
		return Resource.getLabel("modifier_clou", new String[]{"%c", nailName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("clou_modifie");
	}
}
