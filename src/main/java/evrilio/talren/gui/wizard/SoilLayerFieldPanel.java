/*
 * Shows and edits the nail–soil interaction parameters that the wizard stage holds for one soil
 * layer. A law-type combo box decides which parameter rows appear. updatePanel strips the seven
 * optional rows from inputPanel and re-adds the ones the selected law needs, once at construction
 * and again whenever the law type is changed through the combo box. Every field and combo box
 * reads and writes the definition object directly through its source callbacks, so the panel keeps
 * no values of its own. With a null layer, only an italic message is shown and no inputs exist.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.NailSoilInteractionLawType;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;

public class SoilLayerFieldPanel extends JPanel {

	private final SoilLayer soilLayer;
	private final GeneralTab generalTab;
	/**
	 * Holds the law-type row followed by the rows updatePanel chooses. It is null when no layer
	 * was given, and updatePanel treats that as its signal to do nothing.
	 */
	private final JPanel inputPanel;
	
	private final UndoableComboBox<NailSoilInteractionLawType> lawTypeComboBox;
	private final JPanel lawTypePanel;
	private final DoubleField emField;
	/**
	 * Each …Panel row wraps one input with its label, and only these rows are added and removed by
	 * updatePanel. The inputs stay bound to the definition even while their row is hidden.
	 */
	private final JPanel emPanel;
	private final DoubleField pfField;
	private final JPanel pfPanel;
	private final DoubleField alphaField;
	private final JPanel alphaPanel;
	private final DoubleField qcField;
	private final JPanel qcPanel;
	private final UndoableComboBox<NailSoilInteractionSoilType> soilTypeComboBox;
	private final JPanel soilTypePanel;
	private final DoubleField horizontalModulusField;
	private final JPanel horizontalModulusPanel;
	private final DoubleField maximalPressureField;
	private final JPanel maximalPressurePanel;
	
	public SoilLayerFieldPanel(SoilLayer soilLayer, GeneralTab generalTab) {
		super(new BorderLayout());
		
		this.soilLayer = soilLayer;
		this.generalTab = generalTab;
		
		// Without a layer there is no definition to bind inputs to, so only a centered italic
		// message is added.
		if (soilLayer == null) {
			JLabel messageLabel = new JLabel(Resource.getLabel("veuillez_selectionner_couche_sol"));
			messageLabel.setFont(messageLabel.getFont().deriveFont(Font.ITALIC));
			messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			add(messageLabel, BorderLayout.CENTER);
			// Every final field must be assigned on each path before the return, hence the
			// explicit nulls. The rest of the class checks only inputPanel for this case.
			inputPanel = null;
			lawTypeComboBox = null;
			lawTypePanel = null;
			emField = null;
			emPanel = null;
			pfField = null;
			pfPanel = null;
			alphaField = null;
			alphaPanel = null;
			qcField = null;
			qcPanel = null;
			soilTypeComboBox = null;
			soilTypePanel = null;
			horizontalModulusField = null;
			horizontalModulusPanel = null;
			maximalPressureField = null;
			maximalPressurePanel = null;
			return;
		}
		
		// All inputs below share this one definition, looked up from the wizard's stage for this
		// layer, so edits land on it immediately.
		final NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition = 
				generalTab.getNailShearProfileWizard().getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(soilLayer);
		
		// The panel is created first and its BoxLayout set afterwards because BoxLayout must be
		// given the container it lays out. BoxLayout stacks rows top to bottom in insertion order.
		// Placing the stack at NORTH gives it only its preferred height, so the rows do not
		// stretch.
		inputPanel = new JPanel(null);
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		add(inputPanel, BorderLayout.NORTH);
		
		JLabel lawTypeLabel = new JLabel(Resource.getLabel("type_donnees_tip"));
			
		// The list offers every NailSoilInteractionLawType except G_NU. The setter stores the
		// choice and then calls updatePanel, which is how a change of law type swaps the visible
		// rows.
		lawTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<NailSoilInteractionLawType>() {
			@Override
			public NailSoilInteractionLawType getValue() {
				return nailSoilInteractionSoilLayerDefinition.getLawType();
			}
			@Override
			public void setValue(NailSoilInteractionLawType value) {
				nailSoilInteractionSoilLayerDefinition.setLawType(value);
				updatePanel();
			}
		}, Arrays.stream(NailSoilInteractionLawType.values())
				.filter(aLawType -> aLawType != NailSoilInteractionLawType.G_NU)
				.toArray(NailSoilInteractionLawType[]::new), 
				Resource.getLabel("modification_type_donnees"));
		
		lawTypeComboBox.setPreferredSize(new Dimension(150, 24));
		
		lawTypePanel = new JPanel(new BorderLayout());
		
		lawTypePanel.add(lawTypeLabel, BorderLayout.WEST);
		
		// The combo sits in its own BorderLayout sub-panel on the EAST side, so it keeps its
		// preferred width while the label stays at the left. Every row below repeats this pattern.
		JPanel lawTypeSubpanel = new JPanel(new BorderLayout());
		lawTypeSubpanel.add(lawTypeComboBox, BorderLayout.CENTER);
		lawTypePanel.add(lawTypeSubpanel, BorderLayout.EAST);
		
		lawTypePanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		
		// Only the law-type row is inserted here. The parameter rows are built but left for
		// updatePanel to add, so the law-type row always stays first in the stack.
		inputPanel.add(lawTypePanel);
			
		// The label key receives the placeholder "%u" paired with the project's pressure unit
		// string. The pf, qc, horizontal modulus and maximal pressure labels do the same.
		JLabel emLabel = new JLabel(
				Resource.getLabel("em_symbole",	new String[] {"%u", 
				generalTab.getNailShearProfileWizard().getStage().getProject().getUnitSystem().getPressureUnitString()}));
		
		// Reads and writes em on the definition. This field and the other pressure-like fields
		// share the numeric arguments 0, 1e+10 and 1.
		emField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				return nailSoilInteractionSoilLayerDefinition.getEm();						}
			@Override
			public void setValue(double value) {
				nailSoilInteractionSoilLayerDefinition.setEm(value);
			}
		}, 0, 1e+10, 1, GUIFactory.INTEGER_FORMATTER, null);
		
		emField.setPreferredSize(new Dimension(90, 24));
	
		emPanel = new JPanel(new BorderLayout());
		
		emPanel.add(emLabel, BorderLayout.WEST);
		
		JPanel emSubpanel = new JPanel(new BorderLayout());
		emSubpanel.add(emField, BorderLayout.CENTER);
		emPanel.add(emSubpanel, BorderLayout.EAST);
		
		emPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		
		JLabel pfLabel = new JLabel(
				Resource.getLabel("pf_symbole", new String[] {"%u", 
				generalTab.getNailShearProfileWizard().getStage().getProject().getUnitSystem().getPressureUnitString()}));
		
		pfField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				return nailSoilInteractionSoilLayerDefinition.getPf();						}
			@Override
			public void setValue(double value) {
				nailSoilInteractionSoilLayerDefinition.setPf(value);
			}
		}, 0, 1e+10, 1, GUIFactory.INTEGER_FORMATTER, null);
		
		pfField.setPreferredSize(new Dimension(90, 24));
	
		pfPanel = new JPanel(new BorderLayout());
		
		pfPanel.add(pfLabel, BorderLayout.WEST);
		
		JPanel pfSubpanel = new JPanel(new BorderLayout());
		pfSubpanel.add(pfField, BorderLayout.CENTER);
		pfPanel.add(pfSubpanel, BorderLayout.EAST);
		
		pfPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
	
		JLabel alphaLabel = new JLabel(Resource.getLabel("alpha_symbole"));
		
		// Alpha is the one field created with 0, 1 and 0.1 instead of 0, 1e+10 and 1, and the only
		// one whose label carries no unit.
		alphaField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				return nailSoilInteractionSoilLayerDefinition.getAlpha();						}
			@Override
			public void setValue(double value) {
				nailSoilInteractionSoilLayerDefinition.setAlpha(value);
			}
		}, 0, 1, 0.1, GUIFactory.DECIMAL_FORMATTER_00, null);
		
		alphaField.setPreferredSize(new Dimension(90, 24));
	
		alphaPanel = new JPanel(new BorderLayout());
		
		alphaPanel.add(alphaLabel, BorderLayout.WEST);
		
		JPanel alphaSubpanel = new JPanel(new BorderLayout());
		alphaSubpanel.add(alphaField, BorderLayout.CENTER);
		alphaPanel.add(alphaSubpanel, BorderLayout.EAST);
		
		alphaPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		
		JLabel qcLabel = new JLabel(
				Resource.getLabel("qc_symbole",	new String[] {"%u", 
				generalTab.getNailShearProfileWizard().getStage().getProject().getUnitSystem().getPressureUnitString()}));
		
		qcField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				return nailSoilInteractionSoilLayerDefinition.getQc();						}
			@Override
			public void setValue(double value) {
				nailSoilInteractionSoilLayerDefinition.setQc(value);
			}
		}, 0, 1e+10, 1, GUIFactory.DECIMAL_FORMATTER_000, null);
		
		qcField.setPreferredSize(new Dimension(90, 24));
	
		qcPanel = new JPanel(new BorderLayout());
		
		qcPanel.add(qcLabel, BorderLayout.WEST);
		
		JPanel qcSubpanel = new JPanel(new BorderLayout());
		qcSubpanel.add(qcField, BorderLayout.CENTER);
		qcPanel.add(qcSubpanel, BorderLayout.EAST);
		
		qcPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		
		JLabel soilTypeLabel = new JLabel(Resource.getLabel("type_sol_tip"));
		
		// Unlike the law-type combo, a soil-type change does not call updatePanel, because
		// updatePanel branches only on the law type.
		soilTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<NailSoilInteractionSoilType>() {
			@Override
			public NailSoilInteractionSoilType getValue() {
				return nailSoilInteractionSoilLayerDefinition.getSoilType();
			}
			@Override
			public void setValue(NailSoilInteractionSoilType value) {
				nailSoilInteractionSoilLayerDefinition.setSoilType(value);
			}
		}, NailSoilInteractionSoilType.values(), 
				Resource.getLabel("modification_type_sol"));
		
		soilTypeComboBox.setPreferredSize(new Dimension(150, 24));
			
		soilTypePanel = new JPanel(new BorderLayout());
		
		soilTypePanel.add(soilTypeLabel, BorderLayout.WEST);
		
		JPanel soilTypeSubpanel = new JPanel(new BorderLayout());
		soilTypeSubpanel.add(soilTypeComboBox, BorderLayout.CENTER);
		soilTypePanel.add(soilTypeSubpanel, BorderLayout.EAST);
		
		soilTypePanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		
		JLabel horizontalModulusLabel = new JLabel(
				Resource.getLabel("module_horizontal", new String[] {"%u",
				generalTab.getNailShearProfileWizard().getStage().getProject().getUnitSystem().getPressureUnitString()}));
		
		horizontalModulusField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				return nailSoilInteractionSoilLayerDefinition.getHorizontalModulus();					}
			@Override
			public void setValue(double value) {
				nailSoilInteractionSoilLayerDefinition.setHorizontalModulus(value);
			}
		}, 0, 1e+10, 1, GUIFactory.DECIMAL_FORMATTER_0, null);
		
		horizontalModulusField.setPreferredSize(new Dimension(90, 24));
	
		JButton horizontalModulusResetButton = new JButton(Image.getIcon("revert_icon.png"));
		horizontalModulusResetButton.setToolTipText(Resource.getLabel("permet_retour_valeur_sol"));
		
		// Copies the layer's own horizontal modulus into the definition and refreshes the field,
		// because this write bypasses the field and it would otherwise keep showing the old value.
		// Focus then returns to the field.
		horizontalModulusResetButton.addActionListener(event -> {
			nailSoilInteractionSoilLayerDefinition.setHorizontalModulus(soilLayer.getHorizontalModulus());
			horizontalModulusField.updateValueFromSource();
			horizontalModulusField.requestFocusInWindow();
		});
		
		// The button is disabled when the layer's value is exactly 0. This is evaluated once, so
		// it reflects the layer as it was when the panel was built.
		horizontalModulusResetButton.setEnabled(soilLayer.getHorizontalModulus() != 0);

		// The field goes on the WEST and the reset button on the EAST of one sub-panel. That
		// sub-panel as a whole sits at the row's EAST edge.
		JPanel horizontalModulusSubPanel = new JPanel(new BorderLayout());
		horizontalModulusSubPanel.add(horizontalModulusField, BorderLayout.WEST);
		horizontalModulusSubPanel.add(horizontalModulusResetButton, BorderLayout.EAST);
		
		horizontalModulusPanel = new JPanel(new BorderLayout());
		
		horizontalModulusPanel.add(horizontalModulusLabel, BorderLayout.WEST);
		
		horizontalModulusPanel.add(horizontalModulusSubPanel, BorderLayout.EAST);
		
		horizontalModulusPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
	
		JLabel maximalPressureLabel = new JLabel(Resource.getLabel("p_symbole",	new String[] {"%u", 
				generalTab.getNailShearProfileWizard().getStage().getProject().getUnitSystem().getPressureUnitString()}));
		
		maximalPressureField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				return nailSoilInteractionSoilLayerDefinition.getMaximalPressure();					}
			@Override
			public void setValue(double value) {
				nailSoilInteractionSoilLayerDefinition.setMaximalPressure(value);
			}
		}, 0, 1e+10, 1, GUIFactory.DECIMAL_FORMATTER_0, null);
		
		maximalPressureField.setPreferredSize(new Dimension(90, 24));
		
		JButton maximalPressureResetButton = new JButton(Image.getIcon("revert_icon.png"));
		maximalPressureResetButton.setToolTipText(Resource.getLabel("permet_retour_valeur_sol"));
		
		// Works like the modulus reset, but the value restored is the layer's limit pressure.
		maximalPressureResetButton.addActionListener(event -> {
			nailSoilInteractionSoilLayerDefinition.setMaximalPressure(soilLayer.getLimitPressure());
			maximalPressureField.updateValueFromSource();
			maximalPressureField.requestFocusInWindow();
		});
		
		maximalPressureResetButton.setEnabled(soilLayer.getLimitPressure() != 0);

		JPanel maximalPressureSubPanel = new JPanel(new BorderLayout());
		maximalPressureSubPanel.add(maximalPressureField, BorderLayout.WEST);
		maximalPressureSubPanel.add(maximalPressureResetButton, BorderLayout.EAST);
		
		maximalPressurePanel = new JPanel(new BorderLayout());
		
		maximalPressurePanel.add(maximalPressureLabel, BorderLayout.WEST);
		
		maximalPressurePanel.add(maximalPressureSubPanel, BorderLayout.EAST);
		
		maximalPressurePanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		
		// Inserts the rows for the combo's starting law type. Without this call, only the law-type
		// row would show until the user changed it.
		updatePanel();		
	}

	/**
	 * Rebuilds the parameter rows for the current law type. PMT shows em, pf and alpha; CPT shows
	 * qc and soil type; CUSTOMIZED shows horizontal modulus and maximal pressure. Any other value,
	 * or none, leaves only the law-type row.
	 */
	private void updatePanel() {
		if (inputPanel == null) {
			return;
		}
		
		// Removing all seven rows first drops those of the previous law and stops rows from being
		// added twice. Container.remove on a component that is not a child has no effect, so
		// removing rows that are not currently shown is harmless.
		inputPanel.remove(emPanel);
		inputPanel.remove(pfPanel);
		inputPanel.remove(alphaPanel);
		inputPanel.remove(qcPanel);
		inputPanel.remove(soilTypePanel);
		inputPanel.remove(horizontalModulusPanel);
		inputPanel.remove(maximalPressurePanel);
		
		if (lawTypeComboBox.getSelectedItem2() == NailSoilInteractionLawType.PMT) {
			
			inputPanel.add(emPanel);
			inputPanel.add(pfPanel);					
			inputPanel.add(alphaPanel);
			
		} else if (lawTypeComboBox.getSelectedItem2() == NailSoilInteractionLawType.CPT) {
			
			inputPanel.add(qcPanel);
			inputPanel.add(soilTypePanel);
			
		} else if (lawTypeComboBox.getSelectedItem2() == NailSoilInteractionLawType.CUSTOMIZED) {
			
			inputPanel.add(horizontalModulusPanel);
			inputPanel.add(maximalPressurePanel);	
			
		}
		
		// The component tree changes after the panel may already be on screen, so the layout is
		// redone and the area repainted.
		revalidate();
		repaint();
	}
	
	/**
	 * Returns null when the panel was built as the message-only placeholder.
	 */
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}
	
}
