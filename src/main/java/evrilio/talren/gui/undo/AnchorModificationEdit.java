/*
 * Undoable move of a real anchor's point. It also manages the flags that say whether X and Y were
 * entered. The old coordinates are copied at construction, while the new point is kept as given.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

public class AnchorModificationEdit extends IndependantTalrenEdit {
	
	private final RealAnchor anchor;
	private final String anchorName;
	private final Point2D oldPoint;
	private final Point2D newPoint;
	private final boolean enablingEditForX;
	private final boolean enablingEditForY;
	
	public AnchorModificationEdit(RealAnchor anchor, Point2D newPoint) {
		this.anchor = anchor;
		this.anchorName = anchor.getName();
		this.oldPoint = new Point2D.Double(anchor.getPointX(), anchor.getPointY());
		this.newPoint = newPoint;
		// Each flag records that a coordinate was not yet entered. redo marks only those
		// coordinates as entered, and undo resets only those. For example, with X entered and Y
		// not, redo sets Y entered and undo clears Y, while X stays untouched both ways.
		this.enablingEditForX = !anchor.isPointXEntered();
		this.enablingEditForY = !anchor.isPointYEntered();
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		// The old point is restored before the flags are reset.
		this.anchor.setPoint(this.oldPoint);
		if (this.enablingEditForX) {
			this.anchor.setPointXEntered(false);
		}
		if (this.enablingEditForY) {
			this.anchor.setPointYEntered(false);
		}
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		this.anchor.setPoint(this.newPoint);
		if (this.enablingEditForX) {
			this.anchor.setPointXEntered(true);
		}
		if (this.enablingEditForY) {
			this.anchor.setPointYEntered(true);
		}
		this.done = true;
	}
	
	public String getPresentationName() {
		return Resource.getLabel("deplacer_tirant", new String[]{"%t", this.anchorName});
	}
	
	public String getDoneMessage() {
		return Resource.getLabel("tirant_deplace");
	}
	
}
