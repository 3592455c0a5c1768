/*
 * Modal dialog that collects Eurocode nail steel parameters and computes a partial factor, a limit
 * stress or a limit tensile force from them. It then writes the chosen result into the field it
 * was opened from. A SafetyFactorSet argument targets the factor; any other argument is handled as
 * a Nail, and its isTrPrecalculated flag picks force or stress. The constructor builds and shows
 * the window, and each input edit calls update, which recomputes through the static formula
 * methods. Send stores the inputs in the current project, pushes an undoable edit on the target
 * field and refreshes the main frame.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJComboBox;
import evrilio.common.GUIFactory.PJSpinner;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailSteelType;
import evrilio.talren.business.NailWizardable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.BlankableDoubleFieldEdit;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.component.AbstractDoubleField;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;

public class Eurocode2020NailWizard extends LoggedDialog {

	/**
	 * True when the argument is a SafetyFactorSet; then the factor is the result sent, and the
	 * input rows can be hidden depending on the steel type.
	 */
	private final boolean primaryMode;
	private final NailWizardable nailWizardable;
	/**
	 * Target field: it is cast to BlankableDoubleField in primary mode and to DoubleField
	 * otherwise, so callers must pass the matching kind.
	 */
	private final AbstractDoubleField doubleField;
	private final PJComboBox<NailSteelType> nailSteelTypeComboBox;
	private final JLabel fykLabel;
	private final JSpinner fykSpinner;
	private final JLabel fuaLabel;
	private final JSpinner fuaSpinner;
	private final JLabel asLabel;
	private final PJSpinner asSpinner;
	private final JLabel agLabel;
	private final PJSpinner agSpinner;
	private final JLabel bendingEffectEnabledLabel;
	private final JCheckBox bendingEffectEnabledCheckBox;
	private final JLabel gammaAcloValueLabel;
	private final JLabel sigmaLimOrTRLabel;
	private final JLabel sigmaLimOrTRValueLabel;

	/**
	 * Builds the window, seeds each input from the project's stored Eurocode nail values and shows
	 * it. Because the dialog is created modal, setVisible blocks the caller until the dialog is
	 * disposed. The title uses the same three-way mode choice as the send button.
	 */
	public Eurocode2020NailWizard(NailWizardable nailWizardable, AbstractDoubleField doubleField) {
		super(MainFrame.getMainFrame(), 
				(nailWizardable instanceof SafetyFactorSet ? Resource.getLabel("assistant_ponderation_clou") :
						((Nail)nailWizardable).isTrPrecalculated() ? Resource.getLabel("assistant_effort_limite_clou") : Resource.getLabel("assistant_contrainte_limite_clou")), true);
		this.primaryMode = nailWizardable instanceof SafetyFactorSet;
		this.nailWizardable = nailWizardable;
		this.doubleField = doubleField;

		// Creating and setting the container
		JPanel mainPanel = new JPanel(new BorderLayout());
		this.setContentPane(mainPanel);

		// Buttons Pane
		JPanel buttonPanel = new JPanel();
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Cancel Button
		JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.setPreferredSize(new Dimension(71, 26));
		cancelButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				Eurocode2020NailWizard.this.dispose();
			}
		});
		buttonPanel.add(cancelButton);

		// Send Button
		JButton sendButton = new JButton(Resource.getLabel("envoyer"), Image.getIcon("go_icon.png"));
		sendButton.setHorizontalTextPosition(SwingConstants.LEFT);
		sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
		sendButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// saving input parameters in the project
				ProjectUtils.getProject().setEurocodeNailSteelType(nailSteelTypeComboBox.getSelectedItem2());
				ProjectUtils.getProject().setEurocodeNailFY((Integer)fykSpinner.getValue());
				ProjectUtils.getProject().setEurocodeNailFR((Integer)fuaSpinner.getValue());
				ProjectUtils.getProject().setEurocodeNailAS((Double)asSpinner.getValue());
				ProjectUtils.getProject().setEurocodeNailAG((Double)agSpinner.getValue());
				ProjectUtils.getProject().setEurocodeNailBendingEffectEnabled(bendingEffectEnabledCheckBox.isSelected());

				// saving new value in GUI and storing edit in undo manager
				if (primaryMode) {
					// Primary mode sends the factor as is, passing the field's current value
					// alongside the new one so the edit can be undone.
					MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableDoubleFieldEdit(((BlankableDoubleField)doubleField).getSource().getValue(), 
							getGammaAclo(), ((BlankableDoubleField)doubleField).getSource(), 
							doubleField.getEditPresentationName(), doubleField.getFormatter()).doo());
				}
				else if (((Nail)nailWizardable).isTrPrecalculated()) {
					// Force and stress are multiplied by 1000 before being written; for example a
					// force of 0.0355 becomes 35.5 and a stress of 355 becomes 355000.
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(((DoubleField)doubleField).getSource().getValue(), 
							getTR()*1000, ((DoubleField)doubleField).getSource(), 
							doubleField.getEditPresentationName(), doubleField.getFormatter()).doo());
				}
				else {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(((DoubleField)doubleField).getSource().getValue(), 
							getSigmaLim()*1000, ((DoubleField)doubleField).getSource(), 
							doubleField.getEditPresentationName(), doubleField.getFormatter()).doo());
				}
				// Refresh after the edit is registered so the main window reflects the new value
				// before the dialog closes.
				MainFrame.getMainFrame().updateAll();
				Eurocode2020NailWizard.this.dispose();
			}
		});
		buttonPanel.add(sendButton);

		JPanel contentPanel = new JPanel(new MeshLayout(1, 16));
		mainPanel.add(contentPanel, BorderLayout.CENTER);

		// Creating the top panel
		JPanel inputPanel = new JPanel(new GridLayout(1, 1));
		inputPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("parametres_utilisateur")));
		JPanel subPanel = new JPanel(new MeshLayout(4, 6));
		inputPanel.add(subPanel);
		contentPanel.add(inputPanel, new MeshZone(0, 0, 1, 11));

		// Nail Steel Type
		JLabel nailSteelTypeLabel = new JLabel(Resource.getLabel("type_armature"));
		subPanel.add(createPanel(nailSteelTypeLabel), new MeshZone(0, 0, 1, 1));
		// The stored steel type is applied only when one is set; otherwise the combo box keeps its
		// default selection.
		nailSteelTypeComboBox = GUIFactory.createComboBox(NailSteelType.class);
		if (ProjectUtils.getProject().getEurocodeNailSteelType() != null)
			nailSteelTypeComboBox.setSelectedItem2(ProjectUtils.getProject().getEurocodeNailSteelType());
		subPanel.add(createPanel(nailSteelTypeComboBox), new MeshZone(1, 0, 3, 1));

		// FYK (Limite élastique) in MPa
		fykLabel = new JLabel(Resource.getLabel("fyk_clou"));
		subPanel.add(createPanel(fykLabel), new MeshZone(0, 1, 3, 1));
		// The fyk and fua spinners hold Integer values, which the (Integer) casts in the send
		// handler and the getters rely on; the as and ag spinners hold Double values.
		fykSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeNailFY(), 0, Integer.MAX_VALUE, 1, 50);
		subPanel.add(createPanel(fykSpinner), new MeshZone(3, 1, 1, 1));

		// FUA in MPa
		fuaLabel = new JLabel(Resource.getLabel("fua_clou"));
		subPanel.add(createPanel(fuaLabel), new MeshZone(0, 2, 3, 1));
		fuaSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeNailFR(), 0, Integer.MAX_VALUE, 1, 50);
		subPanel.add(createPanel(fuaSpinner), new MeshZone(3, 2, 1, 1));

		// AS (Section) in mm²
		asLabel = new JLabel(Resource.getLabel("as_clou"));
		subPanel.add(createPanel(asLabel), new MeshZone(0, 3, 3, 1));
		asSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeNailAS(),
				0, 1e100, 1, 50, GUIFactory.DECIMAL_FORMATTER_00);
		subPanel.add(createPanel(asSpinner), new MeshZone(3, 3, 1, 1));

		// AG in mm²
		agLabel = new JLabel(Resource.getLabel("ag_clou"));
		subPanel.add(createPanel(agLabel), new MeshZone(0, 4, 3, 1));
		agSpinner = GUIFactory.createSpinnerNum(ProjectUtils.getProject().getEurocodeNailAG(),
				0, 1e100, 1, 50, GUIFactory.DECIMAL_FORMATTER_00);
		subPanel.add(createPanel(agSpinner), new MeshZone(3, 4, 1, 1));

		// Bending effect enabled
		bendingEffectEnabledLabel = new JLabel(Resource.getLabel("effets_flexion_clou"));
		subPanel.add(createPanel(bendingEffectEnabledLabel), new MeshZone(0, 5, 3, 1));
		bendingEffectEnabledCheckBox = new JCheckBox("", ProjectUtils.getProject().isEurocodeNailBendingEffectEnabled());
		subPanel.add(createPanel(bendingEffectEnabledCheckBox), new MeshZone(3, 5, 1, 1));

		// Creating result panel
		JPanel resultPanel = new JPanel(new GridLayout(1, 1));
		resultPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("resultats")));
		subPanel = new JPanel(new MeshLayout(4, 2));
		resultPanel.add(subPanel);
		contentPanel.add(resultPanel, new MeshZone(0, 11, 1, 5));

		// coefficient de calcul Aclo
		JLabel gammaAcloLabel = new JLabel(Resource.getLabel("aclo_complet"));
		// Bold marks the result that will be sent and grey the one shown for information; the two
		// result rows swap emphasis between primary and nail mode.
		if (primaryMode)
			gammaAcloLabel.setFont(gammaAcloLabel.getFont().deriveFont(Font.BOLD));
		else
			gammaAcloLabel.setForeground(Color.GRAY);
		subPanel.add(createPanel(gammaAcloLabel), new MeshZone(0, 0, 3, 1));
		String value;
		double gammaAclo = getGammaAclo();
		if (Double.isNaN(gammaAclo)) value = "-";
		else value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaAclo);
		gammaAcloValueLabel = new JLabel("<html>"+value+"</html>"); // gammaAclo cannot be empty or zero
		if (primaryMode)
			gammaAcloValueLabel.setFont(gammaAcloValueLabel.getFont().deriveFont(Font.BOLD));
		else
			gammaAcloValueLabel.setForeground(Color.GRAY);
		subPanel.add(createPanel(gammaAcloValueLabel), new MeshZone(3, 0, 1, 1));

		// sigmaLim or TR
		if (primaryMode) {
			sigmaLimOrTRLabel = new JLabel(Resource.getLabel("limite_elastique_mpa_complet"));
			sigmaLimOrTRLabel.setForeground(Color.GRAY);
		}
		else {
			sigmaLimOrTRLabel = new JLabel(Resource.getLabel(
					((Nail)nailWizardable).isTrPrecalculated() ? "tr_label_mn_complet" : "limite_elastique_mpa_complet"));
			sigmaLimOrTRLabel.setFont(sigmaLimOrTRLabel.getFont().deriveFont(Font.BOLD));
		}
		subPanel.add(createPanel(sigmaLimOrTRLabel), new MeshZone(0, 1, 3, 1));
		// A zero or NaN result is shown as a dash; a zero force arises, for instance, when both
		// sections are 0.
		if (primaryMode) {
			double d = getSigmaLim();
			if (d == 0 || Double.isNaN(d)) value = "-";
			else value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(d);
		}
		else if (((Nail)nailWizardable).isTrPrecalculated()) {
			double d = getTR();
			if (d == 0 || Double.isNaN(d)) value = "-";
			else value = GUIFactory.DECIMAL_FORMATTER_00.format(d);
		}
		else {
			double d = getSigmaLim();
			if (d == 0 || Double.isNaN(d)) value = "-";
			else value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(d);
		}
		sigmaLimOrTRValueLabel = new JLabel("<html>" + value + "</html>");
		if (primaryMode)
			sigmaLimOrTRValueLabel.setForeground(Color.GRAY);
		else
			sigmaLimOrTRValueLabel.setFont(gammaAcloLabel.getFont().deriveFont(Font.BOLD));
		subPanel.add(createPanel(sigmaLimOrTRValueLabel), new MeshZone(3, 1, 1, 1));

		// listeners
		SpinnerListener spinnerListener = new SpinnerListener();
		nailSteelTypeComboBox.addItemListener(spinnerListener);
		nailSteelTypeComboBox.addFocusListener(spinnerListener);
		fykSpinner.addChangeListener(spinnerListener);
		fykSpinner.addFocusListener(spinnerListener);
		fuaSpinner.addChangeListener(spinnerListener);
		fuaSpinner.addFocusListener(spinnerListener);
		asSpinner.addChangeListener(spinnerListener);
		asSpinner.addFocusListener(spinnerListener);
		agSpinner.addChangeListener(spinnerListener);
		agSpinner.addFocusListener(spinnerListener);
		bendingEffectEnabledCheckBox.addChangeListener(spinnerListener);
		bendingEffectEnabledCheckBox.addFocusListener(spinnerListener);

		// Setting the size
		this.setSize(550, 390);
		this.setResizable(false);

		// Sets the default close operation
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Sets window position
		this.setLocationRelativeTo(MainFrame.getMainFrame());

		// show frame
		this.setVisible(true);
	}

	/**
	 * Recomputes both result labels from the current inputs and toggles the input rows. It runs
	 * only from listener events, not from the constructor. In primary mode the second result row
	 * is emptied, label included, leaving only the factor.
	 */
	private void update() {
		// updating result fields
		String value;
		double gammaAclo = getGammaAclo();
		if (Double.isNaN(gammaAclo)) value = "-";
		else value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaAclo);
		gammaAcloValueLabel.setText("<html>"+value+"</html>");
		if (primaryMode) {
			double d = getSigmaLim();
			if (d == 0 || Double.isNaN(d)) value = "-";
			else value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(d);
		}
		else if (((Nail)nailWizardable).isTrPrecalculated()) {
			double d = getTR();
			if (d == 0 || Double.isNaN(d)) value = "-";
			else value = GUIFactory.DECIMAL_FORMATTER_00.format(d);
		}
		else {
			double d = getSigmaLim();
			if (d == 0 || Double.isNaN(d)) value = "-";
			else value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(d);
		}
		if (primaryMode) {
			sigmaLimOrTRLabel.setText("");
			sigmaLimOrTRValueLabel.setText("");
		}
		else
			sigmaLimOrTRValueLabel.setText("<html>"+value+"</html>");

		// updating visibility of some input fields
		fykLabel.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		fykSpinner.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		fuaLabel.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		fuaSpinner.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		asLabel.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		asSpinner.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		agLabel.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		agSpinner.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		bendingEffectEnabledLabel.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
		bendingEffectEnabledCheckBox.setVisible(nailSteelTypeComboBox.getSelectedItem2() == NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL || !primaryMode);
	}

	/**
	 * Reads the inputs and divides as and ag by 1e6 to turn mm² into m², so that with strengths in
	 * MPa the resistances come out in MN.
	 */
	private double getGammaAclo() {
		return getGammaAclo(nailSteelTypeComboBox.getSelectedItem2(),
				(Integer)fykSpinner.getValue(), (Integer)fuaSpinner.getValue(),
				(Double)asSpinner.getValue()/1e6, (Double)agSpinner.getValue()/1e6, bendingEffectEnabledCheckBox.isSelected());
	}

	/**
	 * Reinforced concrete steel gives 1.15 and prestress steel gives 1 whatever the inputs. Any
	 * other type, including no selection, compares R1 and R2: 1 when R1 < R2, else 1.25. Example:
	 * fyk 355, fua 510, as = ag = 100 mm² and bending on give R1 = 0.0355 and R2 =
	 * 0.9×1e-4×510/1.25 = 0.03672, so the factor is 1.
	 */
	private static double getGammaAclo(NailSteelType nailSteelType, int fyk, int fua, double as, double ag, boolean bendingEffectEnabled) {
		if (nailSteelType == NailSteelType.REINFORCED_CONCRETE_STEEL)
			return 1.15d;
		if (nailSteelType == NailSteelType.PRESTRESS_STEEL)
			return 1d;
		return getR1(fyk, ag) < getR2(fua, as, bendingEffectEnabled) ? 1d : 1.25d;
	}

	/**
	 * Uses the same unit conversion as getGammaAclo; the steel type plays no part in the stress.
	 */
	private double getSigmaLim() {
		return  getSigmaLim((Integer)fykSpinner.getValue(), (Integer)fuaSpinner.getValue(),
				(Double)asSpinner.getValue()/1e6, (Double)agSpinner.getValue()/1e6, bendingEffectEnabledCheckBox.isSelected());
	}

	/**
	 * The R1/R2 test returns fyk when R1 is smaller, else kt×fua. With the example above it
	 * returns 355; with bending off R2 drops to 0.02448, so it returns 0.6×510 = 306.
	 */
	private static double getSigmaLim(int fyk, int fua, double as, double ag, boolean bendingEffectEnabled) {
		return getR1(fyk, ag) < getR2(fua, as, bendingEffectEnabled) ? fyk : getKt(bendingEffectEnabled)*fua;
	}
	
	private double getTR() {
		return getTR((Integer)fykSpinner.getValue(), (Integer)fuaSpinner.getValue(), 
				(Double)asSpinner.getValue()/1e6, (Double)agSpinner.getValue()/1e6, bendingEffectEnabledCheckBox.isSelected());
	}

	/**
	 * Returns ag×fyk or kt×as×fua, without the divisors used in R1 and R2. The example gives
	 * 0.0355, or 0.0306 with bending off. A tie or a NaN comparison falls to the second branch, so
	 * zero sections give 0.
	 */
	private static double getTR(int fyk, int fua, double as, double ag, boolean bendingEffectEnabled) {
		return getR1(fyk, ag) < getR2(fua, as, bendingEffectEnabled) ? ag*fyk : getKt(bendingEffectEnabled)*as*fua;
	}

	/**
	 * R1 is the yield resistance of the section; the division by 1.0 leaves the product unchanged.
	 */
	private static double getR1(int fyk, double ag) {
		return ag*fyk / 1.0d;
	}

	/**
	 * R2 is the tensile resistance scaled by kt and divided by 1.25; it shares kt with the stress
	 * and force results.
	 */
	private static double getR2(int fua, double as, boolean bendingEffectEnabled) {
		return getKt(bendingEffectEnabled)*as*fua / 1.25d;
	}
	
	/**
	 * 0.9 with bending effects enabled and 0.6 without; this feeds both the R2 comparison and the
	 * second-branch results.
	 */
	private static double getKt(boolean bendingEffectEnabled) {
		return bendingEffectEnabled ? 0.9 : 0.6;
	}

	/**
	 * Wraps a component in a one-cell panel with a 3-pixel empty border, so every mesh cell gets
	 * the same padding.
	 */
	private static JPanel createPanel(Component component) {
		JPanel panel = new JPanel(new GridLayout(1, 1));
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		panel.add(component);
		return panel;
	}

	/**
	 * Change, focus gain, focus loss and item events all trigger the same full recomputation, so
	 * update may run several times for one edit and produce the same labels each time.
	 */
	private class SpinnerListener implements ChangeListener, FocusListener, ItemListener {
		@Override public void stateChanged(ChangeEvent e) { update(); }
		@Override public void focusGained(FocusEvent e) { update(); }
		@Override public void focusLost(FocusEvent e) { update(); }
		@Override public void itemStateChanged(ItemEvent e) { update(); }
	}

}
