/*
 * Builds the editing card for one soil-layer pass condition of a situation: a number label, a
 * combo box choosing the soil layer, a pair of radio buttons for the condition type and a delete
 * button. The combo box and radio buttons read and write the condition through source objects, so
 * each edit goes straight to the model under an undo label. The delete button removes the
 * condition from its situation, takes this card out of its parent and then adjusts the owning
 * property panel's grid and add button through its getters. update() reloads the controls from the
 * model and recomputes the combo's border and tooltip from the condition's control results.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SoilLayerConditionNullSoilLayerError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

/**
 * 
 * Panel composition pour les informations d'une condition de passage. Affichage de la condition n, affichage
 * de son type (imposée ou refusée), du sol lié à la condition, et d'un bouton supprimer la condition.
 *
 */
public class SoilLayerConditionPanel extends JPanel {
	/**
	 * Model object behind every control on this card; all sources and listeners below read or
	 * write this one instance.
	 */
	private final SoilLayerCondition soilLayerCondition;
	
	/**
	 * Offers the project's soil layers; its source writes the pick back into the condition and
	 * keeps the tooltip on the chosen layer's name.
	 */
	private final UndoableComboBox<SoilLayer> soilLayerComboBox;
	/**
	 * Taken from index 0 of the radio buttons built for SoilLayerConditionType; update() refreshes
	 * the type through this button.
	 */
	private final UndoableRadioButton<SoilLayerConditionType> imposedRadioButton;
	private final UndoableRadioButton<SoilLayerConditionType> refusedRadioButton;
	private final JPanel mainPanel;
	/**
	 * Wrapper around the combo box that receives the validation border; kept as a field so
	 * updateBordersAndTooltips can change it after construction.
	 */
	private final JPanel jPanel_soilLayersComboBox;
	
	/**
	 * Shows the condition's 1-based position in its situation's list.
	 */
	private final GUIFactory.PJLabel numeroCondition;
	
	/**
	 * Border handed to PropertyPanelUtils.updateBorder together with the null-soil-layer error
	 * class; built once and shared by every card.
	 */
	private static final Border GOOD_SOIL_BORDER = new DropShadowBorder(
			Tools.getAlphaizedColor(Color.WHITE), 2, 0.0f, 2, true, true, true, true);
	
	/**
	 * Constructeur
	 * 
	 * @param aSoilLayerCondition une condition de passage
	 * @param soilLayerConditionPropertyPanel le panel propriété Situation contenant tous son panel soilLayerCondition
	 */
	public SoilLayerConditionPanel(final SoilLayerCondition aSoilLayerCondition,
			final SoilLayerConditionPropertyPanel soilLayerConditionPropertyPanel) {
		soilLayerCondition = aSoilLayerCondition;

		// Cells are given as zones (column, row, width, height): the soil label at (0,0), its
		// combo at (4,0), the condition label at (0,1) and the two radio buttons at (4,1) and
		// (4,2), each four cells wide.
		JPanel meshLayoutMainPanel = new JPanel(new MeshLayout(8, 3)); /* Amélioration de la présentation */

		// The mesh grid sits in NORTH so it keeps its preferred height; the number label goes WEST
		// and the delete button EAST further down.
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
		
		
		
		
		GUIFactory.PJLabel soilLayerCharacteristic_label;
		{/* Affichage jeu caractéristique sol */
			soilLayerCharacteristic_label =
				GUIFactory.createLabel2(
					Resource.getLabel("jeu_caracteristique_sol"),
					Resource.getLabel("jeu_caracteristique_sol_tip"));

			JPanel soilLayerCharacteristic_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			soilLayerCharacteristic_panel.add(soilLayerCharacteristic_label);

			soilLayerComboBox = new UndoableComboBox<>(
					new UndoableComboBox.ObjectSource<SoilLayer>() {
						
						public SoilLayer getValue() {
							return soilLayerCondition.getSoilLayer();
						}
						
						// A null pick leaves the previous tooltip in place but is still written to
						// the condition.
						public void setValue(SoilLayer value) {
							if (value != null)
								soilLayerComboBox.setToolTipText(value.getName());

							soilLayerCondition.setSoilLayer(value);
						}
					}, 
					ProjectUtils.getProject().getSoilLayers(),
					SoilLayer.class, 
					Resource.getLabel("modification_jeu_caracteristique_sol"));
			soilLayerComboBox.setRenderer(new SoilLayerListRenderer(soilLayerComboBox.getRenderer()));

			// The source only sets the tooltip when a value is written; this seeds it for the
			// layer already stored, and leaves none when the condition has no layer yet.
			if (soilLayerCondition.getSoilLayer() != null)
				soilLayerComboBox.setToolTipText(soilLayerCondition.getSoilLayer().getName());
			

			// The combo gets its own BorderLayout wrapper so the validation border drawn around it
			// does not touch the grid cell next to it.
			jPanel_soilLayersComboBox = new JPanel(new BorderLayout());
			jPanel_soilLayersComboBox.add(soilLayerComboBox, BorderLayout.CENTER);
			
			meshLayoutMainPanel.add(soilLayerCharacteristic_panel, new MeshLayout.MeshZone(0, 0, 4, 1));

			meshLayoutMainPanel.add(jPanel_soilLayersComboBox, new MeshLayout.MeshZone(4, 0, 4, 1));
		}
		
		GUIFactory.PJLabel passageCondition_label;
		{/* Affichage condition passage + Imposée / Refusée */
			passageCondition_label =
				GUIFactory.createLabel2(
					Resource.getLabel("condition_passage_un"),
					Resource.getLabel("condition_passage_un_tip"));

			JPanel passageCondition_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			passageCondition_panel.add(passageCondition_label);
			

			meshLayoutMainPanel.add(passageCondition_panel, new MeshLayout.MeshZone(0, 1, 4, 1));
		}

		
		
		JButton removeButton;
		{/* Affichage bouton supprimer condition */
			JPanel jPanel_removeButton = new JPanel(new BorderLayout());
			removeButton = 
				GUIFactory.createButton(
					Image.getIcon("delete_trash_icon.png"),
					Resource.getLabel("supprimer_condition_tip"));

			jPanel_removeButton.add(removeButton, BorderLayout.WEST);
			
			
			
			/* Ajout des radio button type condition */
			UndoableRadioButton<SoilLayerConditionType>[] radioButtons =
				UndoableRadioButton.createRadioButtons(
					new UndoableEnumComponent.EnumSource<SoilLayerConditionType>() {
						
						public SoilLayerConditionType getValue() {
							return soilLayerCondition.getSoilLayerConditionType();
						}
						
						public void setValue(SoilLayerConditionType value) {
							soilLayerCondition.setSoilLayerConditionType(value);
						}
					}, 
					SoilLayerConditionType.class, 
					Resource.getLabel("modification_type_condition_passage"));
			// Index 0 is taken as the imposed button and index 1 as the refused one, so this
			// relies on the order createRadioButtons returns them in for SoilLayerConditionType.
			imposedRadioButton = radioButtons[0];
			refusedRadioButton = radioButtons[1];
			
			{
				// i puts each button on its own mesh row below the soil row: button 0 on row 1,
				// button 1 on row 2.
				int i = 0;
				for (UndoableRadioButton<SoilLayerConditionType> radioButton : radioButtons) {
					JPanel radioButtonPanel = new JPanel(new BorderLayout());
					radioButtonPanel.add(radioButton, BorderLayout.WEST);

					meshLayoutMainPanel.add(radioButtonPanel, new MeshLayout.MeshZone(4, i+1, 4, 1));
					i++;
				}
			}
	
			
			
			removeButton.addActionListener(new ActionListener() {

				// Removes the model entry first, by its index in the situation's list, then the
				// card, so the count read afterwards already excludes this condition. Example:
				// with two conditions, deleting one sets the grid to 1 row and, since 1 < 2,
				// enables the add button again.
				public void actionPerformed(ActionEvent e) {
					soilLayerCondition.getSituation().removeSoilLayerCondition(
							soilLayerCondition.getSituation().getSoilLayerConditions().indexOf2(
									soilLayerCondition));

					// The parent is the property panel's grid of cards; it must be read before
					// remove, which detaches this card and clears its parent.
					final JPanel panel = (JPanel)getParent();

					panel.remove(SoilLayerConditionPanel.this);

					/* MAJ */
					soilLayerConditionPropertyPanel.getSoilLayerConditionsGridLayout().setRows(
							soilLayerCondition.getSituation().getSoilLayerConditionCount());
							
					// Lays out the remaining cards again in the resized grid.
					panel.revalidate();

					if(soilLayerCondition.getSituation().getSoilLayerConditionCount() < 2)
						soilLayerConditionPropertyPanel.getAddButton().setEnabled(true);
					
					// Asks the main frame to refresh its views now that the situation has changed.
					MainFrame.getMainFrame().updateAll();
				}
			});
			
			// The text is computed from the list each time it is asked for. Example: the second
			// condition shows 2; once the first is removed, indexOf2 gives 0 and it shows 1
			// without the card being rebuilt.
			numeroCondition = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {

				@Override
				public String getText() {
					return "" + (soilLayerCondition.getSituation().getSoilLayerConditions().indexOf2(
							soilLayerCondition)+1);
				}
			});
			numeroCondition.setToolTipText(Resource.getLabel("numero_condition_passage"));
			// Fixed 20 by 30 size keeps the number box the same width whatever the digit.
			numeroCondition.setPreferredSize(new Dimension(20, 30));
			JPanel numeroConditionLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			numeroConditionLabel.add(numeroCondition);
			
			// The etched titled border frames the number as a small box.
			numeroCondition.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));

			mainPanel.add(numeroConditionLabel, BorderLayout.WEST);
			mainPanel.add(jPanel_removeButton, BorderLayout.EAST);
		}

		{/* Finition conteneurs */
			// Added without a constraint, so BorderLayout puts this empty panel in CENTER, filling
			// the space between the number and the delete button.
			mainPanel.add(new JPanel());

			mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

			this.add(mainPanel);

			// Colours the card itself, around mainPanel, with the shared condition background.
			setBackground(SoilLayerConditionPropertyPanel.SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR);
		}

		{/* Définition evenements survol des composants graphiques */
			
			// Every control gets the same hover listener: entering turns mainPanel orange, exiting
			// restores the property panel's background. The child controls need their own
			// listeners because Swing sends mouse events to the deepest component that listens, so
			// mainPanel alone would get an exit as soon as the pointer moved onto a control.
			mainPanel.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			imposedRadioButton.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			refusedRadioButton.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			numeroCondition.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			removeButton.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			mainPanel.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			passageCondition_label.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			soilLayerCharacteristic_label.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
			
			soilLayerComboBox.addMouseListener(
					new MouseListener() {
						
						public void mouseExited(MouseEvent e) {
							mainPanel.setBackground(soilLayerConditionPropertyPanel.getBackground());
						}
						
						public void mouseEntered(MouseEvent e) {
							mainPanel.setBackground(Color.ORANGE);
						}
						
						public void mouseReleased(MouseEvent e) {
						}
						
						public void mousePressed(MouseEvent e) {
						}
						
						public void mouseClicked(MouseEvent e) {
						}
					});
		}

		// Runs once both jPanel_soilLayersComboBox and the combo exist, so a condition created
		// without a layer shows its error state as soon as the card appears.
		updateBordersAndTooltips();
	}

	/**
	 * 
	 * @return la condition de passage rattachée à ce panel
	 */
	public SoilLayerCondition getSoilLayerCondition() {
		return soilLayerCondition;
	}

	/**
	 * 
	 * @return le label affichant le numéro de la condition dans la liste ordonnée de la situation
	 */
	public GUIFactory.PJLabel getNumeroCondition() {
		return numeroCondition;
	}

	/**
	 * Mise à jour
	 */
	public void update() {
		// Reloads both controls from the model, so changes made elsewhere, such as by undo, appear
		// on the card.
		soilLayerComboBox.updateValueFromSource();
		imposedRadioButton.updateValueFromSource();
		
		// Runs after the reload so the border and tooltip match the layer now shown.
		updateBordersAndTooltips();
	}
	
	private void updateBordersAndTooltips() {
		// Control results are collected into a new DefaultControlSet on each call; the border and
		// the tooltip are both derived from this one set for SoilLayerConditionNullSoilLayerError.
		ControlSet controlSet =  soilLayerCondition.getControls(new DefaultControlSet());
		
		PropertyPanelUtils.updateBorder(jPanel_soilLayersComboBox, GOOD_SOIL_BORDER, 
				controlSet, SoilLayerConditionNullSoilLayerError.class);
		
		PropertyPanelUtils.updateTooltip(
				soilLayerComboBox, 
				controlSet, 
				SoilLayerConditionNullSoilLayerError.class);
	}
}
