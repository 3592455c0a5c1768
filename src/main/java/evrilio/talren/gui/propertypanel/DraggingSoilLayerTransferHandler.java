/*
 * Starts a copy-only drag of the soil layer selected in the tab panel's list. Depending on the
 * panel's current state, the layer comes either from the project or from the soil layer database,
 * and the wrapped layer is tagged with that source state.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.file.SoilLayerDatabase;

/**
 * A transfer handler to drag the soil layer selected in the project or database list.
 */
public class DraggingSoilLayerTransferHandler extends TransferHandler 
{
	private final SoilLayerTabPanel tabPanel;
	
	public DraggingSoilLayerTransferHandler(SoilLayerTabPanel tabPanel)
	{
		this.tabPanel = tabPanel;
	}

	@Override
	public int getSourceActions(JComponent c) 
	{
		return TransferHandler.COPY;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c)
	{
		int index = tabPanel.getSoilLayerList().getSelectedIndex();
		
		switch(tabPanel.getCurrentState())
		{
			case SOIL_LAYER_PROJECT_SELECTED:
			{
				// An index of -1 means nothing is selected, and the upper bound rejects a stale
				// index. For example, index 3 with 3 project layers returns null, and Swing then
				// starts no transfer.
				if(index != -1 && index <= ProjectUtils.getProject().getSoilLayerCount() - 1) 
				{
					SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(index);
					
					return new SoilLayerTransferable(soilLayer, SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED);
				}
				else
				{
					return null;
				}
			}
			
			case SOIL_LAYER_DATABASE_SELECTED:
			{
				// The same bounds check is applied against the database's layer count, because the
				// list shows database layers in this state.
				if(index != -1 && index <= SoilLayerDatabase.getDatabase().getSoilLayerCount() - 1) 
				{
					SoilLayer soilLayer = SoilLayerDatabase.getDatabase().getSoilLayer(index);
					
					return new SoilLayerTransferable(soilLayer, SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED);
				}
				else
				{
					return null;
				}
			}
			
			// Any other panel state has no draggable layer, so no transfer is created.
			default :
			{
				return null;
			}
		}
	}
}
