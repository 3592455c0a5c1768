package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * MouseListener for the button and the label of the safety factor sets from the project.
 */
public class SafetyFactorSetsFromProjectComboBoxMouseListener extends MouseAdapter {

	/**
	 * Shares the same tab panel state as the database listener, mirroring its colour logic.
	 */
	private final SafetyFactorSetTabPanel tabPanel;

	/**
	 * The panel is shared with the database listener; this class mirrors it with the project
	 * colour.
	 */
	public SafetyFactorSetsFromProjectComboBoxMouseListener(SafetyFactorSetTabPanel tabPanel) {

		this.tabPanel = tabPanel;
	}

	@Override
	public void mousePressed(MouseEvent event) {

		// If the button is visible (ie. the button has not been clicked)
		if (tabPanel.projectSafetyFactorSetButton.isVisible()) {
			// While the database sets are shown, a press on the visible switch button moves to the
			// project sets. Once that button is hidden, presses change nothing.
			tabPanel.setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_PROJECT_SELECTED);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {

		// The button is highlighted using a greener color
		tabPanel.getSafetyFactorSetsFromProjectPanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_PROJECT_COLOR);
	}

	/**
	 * On exit the hover colour stays only while the project sets are selected. Otherwise the panel
	 * takes the tab panel background again.
	 */
	@Override
	public void mouseExited(MouseEvent event) {

		// Depending on the state, the background changes
		switch (tabPanel.getCurrentState()) {
		case SAFETY_FACTOR_SET_PROJECT_SELECTED:
			tabPanel.getSafetyFactorSetsFromProjectPanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_PROJECT_COLOR);
			break;
		case SAFETY_FACTOR_SET_DATABASE_SELECTED:
			// Back to the background of the tab panel
			tabPanel.getSafetyFactorSetsFromProjectPanel().setBackground(tabPanel.getBackground());
			break;
		default:
			break;
		}
	}
}
