/*
 * Moves the boundary between a real anchor's ungrouted and grouted parts. It recomputes both
 * lengths from distances to a middle point: ungrouted is the distance from the anchor's point to
 * the middle, and grouted is the distance from the middle to the tail. The old middle point is
 * recorded at construction.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

public class AnchorMiddleModificationEdit extends IndependantTalrenEdit {
	
	private final RealAnchor anchor;
	private final String anchorName;
	private final Point2D oldMiddlePoint;
	private final Point2D newMiddlePoint;
	
	public AnchorMiddleModificationEdit(RealAnchor anchor, Point2D newMiddlePoint) {
		this.anchor = anchor;
		this.anchorName = anchor.getName();
		Point2D p = anchor.getMiddlePoint();
		// A new Point2D.Double holds the middle coordinates as they are when the edit is created.
		this.oldMiddlePoint = new Point2D.Double(p.getX(), p.getY());
		this.newMiddlePoint = newMiddlePoint;
	}
	
	public void undo() throws CannotUndoException {
		if (!this.canUndo()) { throw new CannotUndoException(); }
		this.done = false;
		// The tail is read once, before either length is set, and then used for the grouted
		// length. For example, point (0,0), middle (3,4) and tail (6,8) give an ungrouted length
		// of 5 and a grouted length of 5.
		Point2D tail = this.anchor.getTailPoint();
		this.anchor.setUngroutedLength(this.anchor.getPoint().distance(this.oldMiddlePoint));
		this.anchor.setGroutedLength(tail.distance(this.oldMiddlePoint));
	}
	
	public void redo() throws CannotRedoException {
		if (!this.canRedo()) { throw new CannotRedoException(); }
		Point2D tail = this.anchor.getTailPoint();
		this.anchor.setUngroutedLength(this.anchor.getPoint().distance(this.newMiddlePoint));
		this.anchor.setGroutedLength(tail.distance(this.newMiddlePoint));
		this.done = true;
	}
	
	public String getPresentationName() {
		return Resource.getLabel("modifier_tirant", new String[]{"%t", this.anchorName});
	}
	
	public String getDoneMessage() {
		return Resource.getLabel("tirant_modifie");
	}
	
}
