/*
 * Makes the assignment of a soil layer to a polygon within a stage undoable. The constructor reads
 * the layer currently assigned to the polygon in that stage. Redo assigns the new layer and undo
 * reassigns the old one, and each also updates the inherited done flag.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

public class StageSoilLayerAffectationEdit extends IndependantTalrenEdit {
	
	private final Polygon polygon;
	private final String polygonName;
	private final Stage stage;
	private final SoilLayer oldSoilLayer;
	private final String oldSoilLayerName;
	private final SoilLayer newSoilLayer;
	private final String newSoilLayerName;
	
	
	public StageSoilLayerAffectationEdit(Polygon polygon, Stage stage, SoilLayer newSoilLayer) {
		this.polygon=polygon;
		this.polygonName=polygon.getName();
		
		this.stage=stage;
		// Must be read before the assignment changes; a null value here is labelled with the
		// substratum label and is passed back as null on undo.
		this.oldSoilLayer=stage.getAffectedSoilLayerForPolygon(polygon);
		if (oldSoilLayer!=null)
			this.oldSoilLayerName=oldSoilLayer.getName();
		else
			this.oldSoilLayerName=Resource.getLabel("substratum");
			
		this.newSoilLayer=newSoilLayer;
		// A null new layer is allowed: it is labelled the same way and handed as null to
		// setAffectedSoilLayerForPolygon on redo.
		if (newSoilLayer!=null)
			this.newSoilLayerName=newSoilLayer.getName();
		else
			this.newSoilLayerName=Resource.getLabel("substratum");


	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
			
		done=false;
		stage.setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
			
		stage.setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
		done=true;
	}
	
	@Override
	public String getPresentationName() {
		return Resource.getLabel("affecter_couche_sol", 
			new String[] {"%s", newSoilLayerName, "%p", polygonName});
	}
	
	@Override
	public String getDoneMessage() {
		return Resource.getLabel("couche_affectee");
	}


}
