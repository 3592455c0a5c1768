package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * MouseListener for the soil layers from the database JButton.
 *
 */
public class SoilLayersFromDatabaseButtonMouseListener implements MouseListener{

	/**
	 * Shared with the project listener; both read and change the same tab panel state.
	 */
	private final SoilLayerTabPanel tabPanel;
	
	public SoilLayersFromDatabaseButtonMouseListener(SoilLayerTabPanel tabPanel){

		this.tabPanel=tabPanel;
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {}

	@Override
	public void mousePressed(MouseEvent event) {

		//If the button is visible (ie. the button has not been clicked)
		if(tabPanel.getDatabaseSoilLayerButton().isVisible())
		{
			// Pressing the button is enough to switch; mouseClicked does nothing, so the state
			// changes on press rather than on release.
			tabPanel.setCurrentState(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {}

	@Override
	public void mouseEntered(MouseEvent event) {
		
		//The button is highlighted using a lighter blue
		tabPanel.getSoilLayersFromDataBasePanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_DATABASE_COLOR);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		
		//Depending on the state, the background changes
		switch(tabPanel.getCurrentState()){
		
		case SOIL_LAYER_PROJECT_SELECTED:
			//The button (buttons') background is changed back to the default color (which is, by default, the background color of the
			//soil layer properties panel)
			tabPanel.getSoilLayersFromDataBasePanel().setBackground(tabPanel.getSoilLayerPropertyPanel().getBackground());
			break;
			
		case SOIL_LAYER_DATABASE_SELECTED:
			//The button is highlighted using a lighter blue
			tabPanel.getSoilLayersFromDataBasePanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_DATABASE_COLOR);
			break;
		default:
			break;
		}
	}

}
