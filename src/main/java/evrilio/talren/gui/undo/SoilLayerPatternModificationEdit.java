/*
 * Keeps a soil layer's pattern change undoable: the constructor reads the layer's current pattern
 * and name, redo sets the new pattern and undo puts the old one back, and each also updates the
 * inherited done flag.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.SoilLayer;

public class SoilLayerPatternModificationEdit extends IndependantTalrenEdit {

	private final SoilLayer soilLayer;
	private final String soilLayerName;
	private final Pattern oldPattern;
	private final Pattern newPattern;
	
	public SoilLayerPatternModificationEdit(SoilLayer soilLayer, Pattern pattern) {
		this.soilLayer=soilLayer;
		this.soilLayerName=soilLayer.getName();
		// The old pattern is read when the edit is built, so the edit must be built before the
		// pattern is changed; if it were built afterwards, undo would restore the new pattern.
		this.oldPattern=soilLayer.getPattern();
		this.newPattern=pattern;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
			
		done=false;		
		soilLayer.setPattern(oldPattern);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
			
		soilLayer.setPattern(newPattern);
		done=true;
	}
	
	public String getPresentationName() {
		return Resource.getLabel("modifier_motif_couche_sol", new String[] {"%c", soilLayerName});
	}
	
	public String getDoneMessage() {
		return Resource.getLabel("motif_modifie");
	}

}
