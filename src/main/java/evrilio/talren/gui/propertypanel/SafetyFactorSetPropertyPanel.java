package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.SmartCardLayout;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Panel that shows the various properties of safety factors sets. This panels contains two sub-panels,
 * one of which shows a simplified interface for the selection or creation of a set of safety factors in
 * the definition of a new project or situation, and the other one detailed, historical display of the
 * safety factors sets.
 */
public class SafetyFactorSetPropertyPanel extends AbstractPropertyPanel {
	
	/**
	 * Main panel that contains the whole safety factors sets property panel.
	 */
	private final BackButtonAndTitlePanel mainPanel;
	
	/**
	 * The card layout that alternates between the historical display and modern display.
	 */
	private final SmartCardLayout cardLayout;
	
	/**
	 * The panel in which the card layout is used. 
	 */
	private final JPanel cardLayoutPanel;
	
	/**
	 * The tab panel of the historical (detailed) display.
	 */
	private final SafetyFactorSetTabPanel safetyFactorSetTabPanel;
	
	/**
	 * The modern (simple) display.
	 */
	private final SafetyFactorSetModernPanel safetyFactorSetModernPanel;
	
	/**
	 * The property panel that was displayed before this panel.
	 * May be either a project property panel or a situation property panel.
	 */
	private final PropertyPanel lastPropertyPanel;
	
	/**
	 * Returns the property panel that was displayed before this panel.
	 * May be either a project property panel or a situation property panel.
	 */
	public PropertyPanel getLastPropertyPanel() {
		return lastPropertyPanel;
	}
	
	private static final String HISTORICAL_DISPLAY = "historical-display";
	private static final String MODERN_DISPLAY = "modern-display";
	
	/**
	 * Creates the panel containing the various properties of safety factors sets. 
	 * 
	 * @param lastPropertyPanel The property panel that was displayed before this
	 *   panel. May be either a project property panel or a situation property panel.
	 */
	public SafetyFactorSetPropertyPanel(PropertyPanel lastPropertyPanel) {
		this.lastPropertyPanel = lastPropertyPanel;
		
		mainPanel =
			new BackButtonAndTitlePanel(
				GUIFactory.createLabel("ponderation_titre", "ponderation_situation"),
				new UnconditionalPropertyPanelChangeAction(
					getLastPropertyPanel() instanceof ProjectPropertyPanel ? getLastPropertyPanel() :
					new SituationPropertyPanel(((SituationPropertyPanel)(getLastPropertyPanel())).getSituation())));
		
		cardLayout = new SmartCardLayout();
		cardLayoutPanel = new JPanel(cardLayout);
		// Both displays are built up front, and the modern panel's constructor already calls back
		// into this panel through getLastPropertyPanel(), so lastPropertyPanel must be set before
		// this line.
		safetyFactorSetTabPanel = new SafetyFactorSetTabPanel(this);
		cardLayoutPanel.add(safetyFactorSetTabPanel, HISTORICAL_DISPLAY);
		safetyFactorSetModernPanel = new SafetyFactorSetModernPanel(this);
		cardLayoutPanel.add(safetyFactorSetModernPanel, MODERN_DISPLAY);
		
		// Projects open on the simple display and situations on the detailed one.
		cardLayout.show(cardLayoutPanel,
			getLastPropertyPanel() instanceof ProjectPropertyPanel ? MODERN_DISPLAY : HISTORICAL_DISPLAY);
		mainPanel.add(cardLayoutPanel,BorderLayout.CENTER);
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
			getLastPropertyPanel() instanceof ProjectPropertyPanel ? Resource.getLabel("propriete_projet") :
			Resource.getLabel("propriete_situation")));
		add(mainPanel);
	}

	/**
	 * Shows the historical display and selects the give safety factors set.
	 * 
	 * @param safetyFactorSet The safety factors set to select.
	 */
	public void showHistoricalDisplayAndSelectSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		// The detailed display is shown before the set is selected in its tab panel, so the
		// selection appears in the visible card.
		cardLayout.show(cardLayoutPanel, HISTORICAL_DISPLAY);
		safetyFactorSetTabPanel.setSelectedSafetyFactorSet(safetyFactorSet);
		cardLayoutPanel.revalidate();
		cardLayoutPanel.repaint();
		// Change the back button behavior in this new display.
		mainPanel.setBackButtonMainActionListener(e -> {
			cardLayout.show(cardLayoutPanel, MODERN_DISPLAY);
			safetyFactorSetModernPanel.update();
			cardLayoutPanel.revalidate();
			cardLayoutPanel.repaint();
			mainPanel.setPropertyPanelForBackButton(
				new UnconditionalPropertyPanelChangeAction(getLastPropertyPanel()));
		});
	}
	
	/**
	 * The panel is correct unless it was opened from a situation that no longer exists in the project.
	 */
	@Override
	public boolean isCorrect() {
		if (getLastPropertyPanel() instanceof SituationPropertyPanel) {
			for (Stage stage : ProjectUtils.getProject().getStages()) {
				for (Situation situation : stage.getSituations()) {
					// The situation is matched by identity, so an equal but different instance
					// counts as absent.
					if (situation == ((SituationPropertyPanel)(getLastPropertyPanel())).getSituation()) {
						return true;
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Updates the sub-panels within this panel.
	 */
	@Override
	public void update() {
		// Both cards are refreshed, including the hidden one, so switching displays never shows
		// stale lines.
		safetyFactorSetTabPanel.update();
		safetyFactorSetModernPanel.update();
		repaint();
	}
	
}
