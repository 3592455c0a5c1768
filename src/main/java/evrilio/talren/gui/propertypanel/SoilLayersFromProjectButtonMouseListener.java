package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * MouseListener for the soil layers from the project JButton.
 *
 */
public class SoilLayersFromProjectButtonMouseListener implements MouseListener{

	/**
	 * Shares the same tab panel state as the database listener, mirroring its colour logic.
	 */
	private final SoilLayerTabPanel tabPanel;
	
	public SoilLayersFromProjectButtonMouseListener(SoilLayerTabPanel tabPanel){

		this.tabPanel=tabPanel;
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {}

	@Override
	public void mousePressed(MouseEvent event) {

		//If the button is visible (ie. the button has not been clicked)
		if(tabPanel.getProjectSoilLayerButton().isVisible()){
			// The state changes on press; no other mouse event alters it here.
			tabPanel.setCurrentState(SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {}

	@Override
	public void mouseEntered(MouseEvent event) {
		
		//The button is highlighted using a greener color
		tabPanel.getSoilLayersFromProjectPanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_PROJECT_COLOR);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		
		//Depending on the state, the background changes
		switch(tabPanel.getCurrentState()){
		
		case SOIL_LAYER_PROJECT_SELECTED:
			//The button is highlighted using a greener color
			tabPanel.getSoilLayersFromProjectPanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_PROJECT_COLOR);
			break;
			
		case SOIL_LAYER_DATABASE_SELECTED:
			//The button (buttons') background is changed back to the default color (which is, by default, the background color of the
			//soil layer properties panel)
			tabPanel.getSoilLayersFromProjectPanel().setBackground(tabPanel.getSoilLayerPropertyPanel().getBackground());
			break;
		default:break;
		}
	}

}
