/*
 * Presents either the project's soil layers or the database's soil layers to a Swing list, asking
 * the tab panel for its current state on every call. getSize and getElementAt switch on that same
 * state, so both read from one source; the default branch gives size zero and a null element.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.file.SoilLayerDatabase;

/**
 * List model responsible for displaying the soil layers, depending on the
 * current state and the selected behavior.
 */
public class SoilLayerListModel extends AbstractListModel<SoilLayer>
{
	private final SoilLayerTabPanel tabPanel;
	
	public SoilLayerListModel(SoilLayerTabPanel tabPanel)
	{
		this.tabPanel = tabPanel;
	}
	
	@Override
	public int getSize() 
	{
		int size;
		
		// The size is never cached and follows whichever source the state names at call time, so a
		// state switch alone fires no change event from this model.
		switch(tabPanel.getCurrentState())
		{
		case SOIL_LAYER_PROJECT_SELECTED:
			size = ProjectUtils.getProject().getSoilLayerCount();
			break;
		case SOIL_LAYER_DATABASE_SELECTED:
			size = SoilLayerDatabase.getDatabase().getSoilLayerCount();
			break;
		default:
			size = 0;
			break;
		}
		
		return size;
	}

	@Override
	public SoilLayer getElementAt(int index) 
	{
		SoilLayer soilLayer;
		
		// This uses the same state test as getSize, so an index that is in range there stays in
		// range here.
		switch(tabPanel.getCurrentState()){
		case SOIL_LAYER_PROJECT_SELECTED:
			soilLayer = ProjectUtils.getProject().getSoilLayer(index);
			break;
		case SOIL_LAYER_DATABASE_SELECTED:
			soilLayer = SoilLayerDatabase.getDatabase().getSoilLayer(index);
			break;
		default:
			soilLayer = null;
			break;
		}
		
		return soilLayer;
	}
}
