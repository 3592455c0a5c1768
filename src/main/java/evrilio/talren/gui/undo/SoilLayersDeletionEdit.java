/*
 * Makes the deletion of several soil layers undoable. The constructor records each layer's
 * position in the project and creates snapshot holders for layers, for polygons and, per layer,
 * for variability data. Redo stores those snapshots while the layers are still present, then
 * removes the layers, resynchronizes and refreshes the geometry. Undo reinserts each layer at its
 * recorded index, resynchronizes, and restores the snapshots before refreshing the geometry.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.variability.VariabilityProvider;

public class SoilLayersDeletionEdit extends IndependantTalrenEdit {

	private final Sequence<SoilLayer> soilLayers;
	private final int[] soilLayersIndices;
	
	private final MemoryEdit.SoilLayerMemory soilLayerMemory;
	private final MemoryEdit.PolygonMemory polygonMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler[] variabilityProviderMemoryHandlers;
	
	
	public SoilLayersDeletionEdit(Sequence<SoilLayer> soilLayers) {
		this.soilLayers=soilLayers;
		// Indices are taken now, while the layers are still in the project, and stay parallel to
		// soilLayers: entry i is the position of soilLayers.get(i).
		soilLayersIndices=new int[soilLayers.size()];
		for (int i=0; i<soilLayersIndices.length; i++)
			soilLayersIndices[i]=ProjectUtils.getProject().getSoilLayers().indexOf2(soilLayers.get(i));

		soilLayerMemory=new MemoryEdit.SoilLayerMemory();
		
		polygonMemory=new MemoryEdit.PolygonMemory();
		
		// Parallel to soilLayers; an entry is null when that layer is not a VariabilityProvider,
		// and both loops over this array skip null entries.
		variabilityProviderMemoryHandlers=new MemoryEdit.VariabilityProviderMemoryHandler[soilLayers.size()];		
		for (int i=0; i<variabilityProviderMemoryHandlers.length; i++) {
			if (soilLayers.get(i) instanceof VariabilityProvider)
				variabilityProviderMemoryHandlers[i]=new MemoryEdit.VariabilityProviderMemoryHandler((VariabilityProvider)soilLayers.get(i));
			else
				variabilityProviderMemoryHandlers[i]=null;
		}
	}
	
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();
			
		done=false;
		
		for (int i=0; i<soilLayers.size(); i++)
			ProjectUtils.getProject().addSoilLayer(soilLayers.get(i), soilLayersIndices[i]);
		
		//On doit resynchroniser pour remettre tout en ordre
		ProjectUtils.getProject().synchronizeSoilLayers();
		
		// Restores run after reinsertion and resynchronization, the reverse of redo, which stores
		// them before anything is removed.
		soilLayerMemory.restore();
		
		polygonMemory.restore();
		
		
		// Handlers are walked through Tools.reverseArray here, while redo stores them in plain
		// array order.
		for (MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler : Tools.reverseArray(variabilityProviderMemoryHandlers)) {		
			if (variabilityProviderMemoryHandler!=null)
				variabilityProviderMemoryHandler.restore();			
		}
		
		ProjectUtils.getProject().refreshGeometry();
	}
	
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();
			
		soilLayerMemory.store();
		polygonMemory.store();

		for (MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler : variabilityProviderMemoryHandlers)
			if (variabilityProviderMemoryHandler!=null)
				variabilityProviderMemoryHandler.store();

		for (SoilLayer soilLayer : soilLayers)
			ProjectUtils.getProject().removeSoilLayer(soilLayer);
		
		ProjectUtils.getProject().synchronizeSoilLayers();
		
		ProjectUtils.getProject().refreshGeometry();
		
		done=true;
	}
	
	public String getPresentationName() {
		return Resource.getLabel("supprimer_couches_sol");
	}
	
	public String getDoneMessage() {
		return Resource.getLabel("couches_sol_supprimees");
	}


}
