/*
 * Makes moving a strip's point undoable, together with the flags that record whether X and Y were
 * entered.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/** Une classe qui sert à gérer la modification de la position d'une bande.
 * 
 *
 */
public class StripModificationEdit extends IndependantTalrenEdit {
	
	private final RealStrip strip;
	private final String stripName;
	private final Point2D oldPoint;
	private final Point2D newPoint;
	private final boolean enablingEditForX;
	private final boolean enablingEditForY;
	
	public StripModificationEdit(RealStrip strip, Point2D newPoint) {
		this.strip=strip;
		stripName=strip.getName();
		// The old position is copied into a new Point2D from the two coordinates, so later changes
		// to the strip's point do not alter it.
		oldPoint=new Point2D.Double(strip.getPointX(), strip.getPointY());
		this.newPoint=newPoint;
		// Only coordinates not yet entered are toggled: with X entered and Y not, redo marks just
		// Y as entered and undo marks just Y as not entered, leaving X entered both ways.
		enablingEditForX=!strip.isPointXEntered();
		enablingEditForY=!strip.isPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
									
		done=false;
		strip.setPoint(oldPoint);
		if (enablingEditForX)
			strip.setPointXEntered(false);
		if (enablingEditForY)
			strip.setPointYEntered(false);

	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
		
		strip.setPoint(newPoint);
		if (enablingEditForX)
			strip.setPointXEntered(true);
		if (enablingEditForY)
			strip.setPointYEntered(true);
		
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("deplacer_bande", new String[] {"%b", stripName});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("bande_deplacee");
	}

}
