package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * MouseListener for the button and the label of the safety factor sets from the database.
 */
public class SafetyFactorSetsFromDatabaseComboBoxMouseListener extends MouseAdapter {

	/**
	 * Shared with the project listener; both read and change the same tab panel state.
	 */
	private final SafetyFactorSetTabPanel tabPanel;

	/**
	 * The panel is shared with the project listener, so both act on one state.
	 */
	public SafetyFactorSetsFromDatabaseComboBoxMouseListener(SafetyFactorSetTabPanel tabPanel) {

		this.tabPanel = tabPanel;
	}

	@Override
	public void mousePressed(MouseEvent event) {

		// If the button is visible (ie. the button has not been clicked)
		if (tabPanel.databaseSafetyFactorSetButton.isVisible()) {
			// While the project sets are shown, a press on the visible switch button moves to the
			// database sets. Once that button is hidden, presses change nothing.
			tabPanel.setCurrentState(SafetyFactorSetPropertyPanelState.SAFETY_FACTOR_SET_DATABASE_SELECTED);
		}
	}

	/**
	 * The soil layer colours are reused here, so this tab looks like the soil layer tab.
	 */
	@Override
	public void mouseEntered(MouseEvent event) {

		// The button is highlighted using a lighter blue
		tabPanel.getSafetyFactorSetsFromDatabasePanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_DATABASE_COLOR);
	}

	/**
	 * On exit the hover colour stays only while the database sets are selected. Otherwise the
	 * panel takes the tab panel background again.
	 */
	@Override
	public void mouseExited(MouseEvent event) {

		// Depending on the state, the background changes
		switch (tabPanel.getCurrentState()) {
		case SAFETY_FACTOR_SET_PROJECT_SELECTED:
			// Back to the background of the tab panel
			tabPanel.getSafetyFactorSetsFromDatabasePanel().setBackground(tabPanel.getBackground());
			break;
		case SAFETY_FACTOR_SET_DATABASE_SELECTED:
			tabPanel.getSafetyFactorSetsFromDatabasePanel().setBackground(SoilLayerTabPanel.SOIL_LAYER_DATABASE_COLOR);
			break;
		default:
			break;
		}
	}
}
