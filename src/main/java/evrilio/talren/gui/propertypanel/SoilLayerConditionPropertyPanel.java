/*
 * Property panel listing the pass conditions of one situation, each shown as a
 * SoilLayerConditionPanel card in a one-column grid inside a scroll pane, with an add button above
 * and AND/OR radio buttons below that set how the conditions combine. The add button appends a
 * condition to the situation and a card to the grid; each card's delete button shrinks the same
 * grid and re-enables the add button through the getters here. update() refreshes every card and
 * the relation buttons, and isCorrect reports whether the situation still belongs to the current
 * project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

/**
 * 
 * Panel propriété de contrôle des conditions de passage d'une situation.
 * Autorise l'ajout d'un maximum de deux conditions de passage via SOIL_LAYER_CONDITION_NUMBER_MAX.
 *
 */
public class SoilLayerConditionPropertyPanel extends AbstractPropertyPanel {
	/**
	 * Holds the cards; its layout's row count follows the situation's condition count through the
	 * add listener here and the delete listener in each card.
	 */
	private final JPanel soilLayerConditionsPanel;
	private final GridLayout soilLayerConditionsGridLayout;
	private final JScrollPane soilLayerConditionsPanelScrollPane;
	private final JButton addButton;
	/**
	 * Situation whose conditions and relation are edited; fixed for the panel's lifetime.
	 */
	private final Situation situation;

	private final UndoableRadioButton<SoilLayerConditionRelation> andRadioButton;
	private final UndoableRadioButton<SoilLayerConditionRelation> orRadioButton;

	/**
	 * Background of the cards and their wrapper, also read by SoilLayerConditionPanel.
	 */
	public static final Color SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR = Color.WHITE;
	/**
	 * Upper bound on conditions per situation that decides whether the add button starts enabled.
	 */
	public static final int SOIL_LAYER_CONDITION_NUMBER_MAX = 2;

	/**
	 * Constructeur du propriété panel SoilLayerConditionPropertyPanel
	 * @param situation une situation
	 */
	public SoilLayerConditionPropertyPanel(final Situation situation) {
		this.situation = situation;
		// One row per existing condition; with no conditions the count is 0, which GridLayout
		// takes as as many rows as needed in one column.
		soilLayerConditionsGridLayout = new GridLayout(situation.getSoilLayerConditionCount(), 1);
		soilLayerConditionsPanel = new JPanel(soilLayerConditionsGridLayout);

		/* Ajout des radio buttons "ET/OU" */
		UndoableRadioButton<SoilLayerConditionRelation>[] radioButtons =
			UndoableRadioButton.createRadioButtons(
				new UndoableEnumComponent.EnumSource<SoilLayerConditionRelation>() {
					
					public SoilLayerConditionRelation getValue() {
						return getSituation().getSoilLayerConditionRelation();
					}
					
					public void setValue(SoilLayerConditionRelation value) {
						getSituation().setSoilLayerConditionRelation(value);
					}
				}, 
				SoilLayerConditionRelation.class, 
				Resource.getLabel("modification_relation_condition"));

		// Index 0 is taken as AND and index 1 as OR, following the order createRadioButtons
		// returns them in for SoilLayerConditionRelation.
		andRadioButton = radioButtons[0];
		orRadioButton = radioButtons[1];

		addButton =
			GUIFactory.createButton(
					Resource.getLabel("ajouter"), 
					Image.getIcon("add_icon.png"),
					Resource.getLabel("ajouter_condition"));
		// Example: one condition gives 1 < 2, so adding starts enabled; two conditions start it
		// disabled.
		if (situation.getSoilLayerConditionCount() < SOIL_LAYER_CONDITION_NUMBER_MAX)
			addButton.setEnabled(true);
		else
			addButton.setEnabled(false);
		
		{//Ajout titre Condition de Passage , Bouton Ajouter
			// The back button always switches to a new SituationPropertyPanel for the same
			// situation.
			JPanel soilLayerConditionPropPanel = 
					new BackButtonAndTitlePanel(
							GUIFactory.createLabel("condition_passage_titre", "condition_passage"), 
							new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
			
			// One card per existing condition, in list order, which matches the numbers the cards
			// display.
			for (int i=0; i < situation.getSoilLayerConditionCount(); i++)
				soilLayerConditionsPanel.add(
						new SoilLayerConditionPanel(
								situation.getSoilLayerCondition(i),
								SoilLayerConditionPropertyPanel.this));

			JPanel jPanel_addButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
			jPanel_addButton.add(addButton);


			// Cards sit in NORTH of a BorderLayout wrapper so they keep their preferred height at
			// the top instead of stretching over the whole viewport.
			final JPanel soilLayerConditionsPanelLayout = new JPanel(new BorderLayout());
			soilLayerConditionsPanelLayout.add(soilLayerConditionsPanel, BorderLayout.NORTH);
			soilLayerConditionsPanelLayout.setBackground(SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR);

			soilLayerConditionsPanelScrollPane = GUIFactory.createWheelFastScrollPane(
					soilLayerConditionsPanelLayout, 20, 30);

			soilLayerConditionsPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
			soilLayerConditionsPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

			final JPanel topPanel = new JPanel(new BorderLayout());
			topPanel.add(soilLayerConditionsPanelScrollPane, BorderLayout.CENTER);
			// The add button is placed above the scroll pane, outside it, so scrolling through the
			// cards never hides it.
			topPanel.add(jPanel_addButton, BorderLayout.NORTH);

			//Bas du Panel, coordination des conditions
			final JPanel bottomPanel = new JPanel(new BorderLayout());

			JPanel andRadioButtonPanel = new JPanel(new BorderLayout());
			JPanel orRadioButtonPanel = new JPanel(new BorderLayout());

			andRadioButtonPanel.add(andRadioButton, BorderLayout.WEST);
			orRadioButtonPanel.add(orRadioButton, BorderLayout.WEST);

			//Ajout de la ligne RadioBoutton ET | Radio Bouton OU
			JPanel conditionRelationRadioButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));

			//Ajout du titre de la coordination des conditions de passage
			GUIFactory.PJLabel conditionRelationLabel =
				GUIFactory.createLabel2(
					Resource.getLabel("coordination_de_conditions"),
					Resource.getLabel("coordination_de_conditions_tip"));
			conditionRelationRadioButtons.add(conditionRelationLabel);

			// The relation label and both buttons share one centred row.
			conditionRelationRadioButtons.add(andRadioButtonPanel);
			conditionRelationRadioButtons.add(orRadioButtonPanel);

			//Ajout de la ligne coordination des conditions au bas du panel
			bottomPanel.add(conditionRelationRadioButtons, BorderLayout.NORTH);

			//Centre du Panel, conditions et bouton addCondition (haut), bas du panel (coordination des conditions)
			JPanel centerPanel = new JPanel(new BorderLayout());
			centerPanel.add(topPanel, BorderLayout.CENTER);
			centerPanel.add(bottomPanel, BorderLayout.SOUTH);

			//Ajout du centre panel à la situation
			soilLayerConditionPropPanel.add(centerPanel, BorderLayout.CENTER);

			this.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.GRAY), 
					Resource.getLabel("propriete_situation")));
			this.add(soilLayerConditionPropPanel);
		}

		addButton.addActionListener(
				new ActionListener() {

					// Appends to the model first, then builds a card for the last index (count -
					// 1), which is the new condition. Example: from one condition the count
					// becomes 2, the card wraps index 1, the grid gets 2 rows and the add button
					// is disabled.
					public void actionPerformed(ActionEvent e) {
						SoilLayerConditionPropertyPanel.this.situation.addSoilLayerCondition();

						int i = SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionCount() - 1;

						final SoilLayerConditionPanel soilLayerConditionPanel = 
								new SoilLayerConditionPanel(
										SoilLayerConditionPropertyPanel.this.situation.getSoilLayerCondition(i),
										SoilLayerConditionPropertyPanel.this);

						soilLayerConditionsPanel.add(soilLayerConditionPanel);

						soilLayerConditionsGridLayout.setRows(
								SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionCount());

						soilLayerConditionsPanel.revalidate();

						// Scrolls the viewport toward the new card's bounds so the added condition
						// is brought into view.
						soilLayerConditionsPanelScrollPane.getViewport().
							scrollRectToVisible(soilLayerConditionPanel.getBounds());

						if(situation.getSoilLayerConditionCount() == 2)
							addButton.setEnabled(false);

						MainFrame.getMainFrame().updateAll();
					}
				});

		// Registered with the global focus manager, so it sees key events from every component
		// until it removes itself.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

			public boolean dispatchKeyEvent(KeyEvent e) {
				// Once the current project differs from the one this panel was built with, the
				// dispatcher unregisters itself and lets the event pass.
				if (project != ProjectUtils.getProject()) {/* Projet fermé... */
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);

					return false;
				}

				// Shift+Tab, key releases and typed events are left to normal focus traversal.
				if (e.isShiftDown())
					return false;

				if (e.getID() != KeyEvent.KEY_PRESSED)
					return false;

				// Tab on the OR button jumps to the add button, only while it is enabled;
				// returning true consumes the event so the normal traversal does not move focus as
				// well.
				if (e.getKeyCode() == KeyEvent.VK_TAB &&
						KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == orRadioButton && 
						addButton.isEnabled()) {
					
					addButton.requestFocusInWindow();
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * 
	 * @return la situation liée au panel
	 */
	public Situation getSituation() {
		return situation;
	}

	/**
	 * 
	 * @return le soilLayerConditionsGridLayout
	 */
	public GridLayout getSoilLayerConditionsGridLayout() {
		return soilLayerConditionsGridLayout;
	}

	/**
	 * 
	 * @return le bouton d'ajout de condition
	 */
	public JButton getAddButton() {
		return addButton;
	}

	/**
	 * True while the situation is found, by identity, in some stage of the current project; false
	 * once no stage holds it.
	 */
	public boolean isCorrect() {
		for (Stage stage : ProjectUtils.getProject().getStages())
			for (Situation situation1 : stage.getSituations()) {
				if (situation1 == situation)
					return true;
			}

		return false;
	}

	/**
	 * Refreshes each card from its condition and the AND/OR buttons from the situation, then
	 * repaints so the updated values show.
	 */
	public void update() {
		for (Component component : soilLayerConditionsPanel.getComponents())
			if (component instanceof SoilLayerConditionPanel)
				((SoilLayerConditionPanel)component).update();

		andRadioButton.updateValueFromSource();

		repaint();
	}
}
