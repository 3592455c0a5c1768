/*
 * Undoable change of a real anchor's total length and angle. Both parts are scaled by the same
 * factor, so the ratio of ungrouted to grouted length is kept. The old total is the sum of the two
 * parts, read at construction.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

public class AnchorTailModificationEdit extends IndependantTalrenEdit {
	
	private final RealAnchor anchor;
	private final String anchorName;
	private final double oldLength;
	private final double newLength;
	private final double oldAngle;
	private final double newAngle;
	
	public AnchorTailModificationEdit(RealAnchor anchor, double newLength, double newAngle) {
		this.anchor = anchor;
		this.anchorName = anchor.getName();
		this.oldLength = anchor.getUngroutedLength() + anchor.getGroutedLength();
		this.newLength = newLength;
		this.oldAngle = anchor.getAngle();
		this.newAngle = newAngle;
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		// When the new total is zero, undo sets both parts to zero instead of dividing by zero.
		if (this.newLength == 0d) {
			this.anchor.setUngroutedLength(0d);
			this.anchor.setGroutedLength(0d);
		} else {
			// Example: after a redo from 4+6 to 15, the parts are 6 and 9. Undo scales them by
			// 10/15, which gives 4 and 6 again.
			this.anchor.setUngroutedLength(this.anchor.getUngroutedLength() * this.oldLength / this.newLength);
			this.anchor.setGroutedLength(this.anchor.getGroutedLength() * this.oldLength / this.newLength);
		}
		this.anchor.setAngle(this.oldAngle);
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		// A zero old total cannot be scaled, so the new length is split evenly. For example, 8
		// becomes 4 and 4.
		if (this.oldLength == 0d) {
			this.anchor.setUngroutedLength(this.newLength / 2d);
			this.anchor.setGroutedLength(this.newLength / 2d);
		} else {
			// Example: ungrouted 4 and grouted 6 (total 10) with a new length of 15 become 6 and
			// 9.
			this.anchor.setUngroutedLength(this.anchor.getUngroutedLength() * this.newLength / this.oldLength);
			this.anchor.setGroutedLength(this.anchor.getGroutedLength() * this.newLength / this.oldLength);
		}
		this.anchor.setAngle(this.newAngle);
		this.done = true;
	}
	
	public String getPresentationName() {
		return Resource.getLabel("modifier_tirant", new String[]{"%t", this.anchorName});
	}
	
	public String getDoneMessage() {
		return Resource.getLabel("tirant_modifie");
	}
	
}
