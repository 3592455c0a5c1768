/*
 * Makes a change to a strip's end undoable by keeping its length and angle before and after; undo
 * and redo each set both values, length first.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/** Une classe qui sert à gérer la modification de l'extrémité d'une bande.
 * 
 *
 */
public class StripTailModificationEdit extends IndependantTalrenEdit {
	
	private final RealStrip strip;
	private final String stripName;
	private final double oldLength;
	private final double newLength;
	private final double oldAngle;
	private final double newAngle;
	
	public StripTailModificationEdit(RealStrip strip, double newLength, double newAngle) {
		this.strip=strip;
		stripName=strip.getName();
		// The old length and angle are read when the edit is built, so the edit must be built
		// before the strip is changed.
		oldLength=strip.getLength();
		this.newLength=newLength;
		oldAngle=strip.getAngle();
		this.newAngle=newAngle;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
									
		done=false;
		strip.setLength(oldLength);
		strip.setAngle(oldAngle);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
		
		// Redo writes the values given to the constructor, whatever the strip holds at that time.
		strip.setLength(newLength);
		strip.setAngle(newAngle);

		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("modifier_bande", new String[] {"%b", stripName});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("bande_modifiee");
	}

}
