/*
 * Runs a modal dialog that derives nail design values from six user inputs: yield and rupture
 * strengths fy and fr, section s0, loss p0, a corrosivity class and a duration t. The results
 * shown depend on the target. A SafetyFactorSet gets the factor gammaAclo. A Nail with
 * isTrPrecalculated gets a limit force TR, and any other Nail gets a limit stress sigmaLim. Every
 * widget shares one listener that calls update(), which recomputes everything from the live widget
 * values. Send stores all six inputs in the project, records an undoable edit on the calling field
 * with the chosen result, refreshes the main frame and closes the dialog.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailCorrosivity;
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

public class EurocodeNailWizard extends LoggedDialog {

    /**
     * True when the target is a SafetyFactorSet. It is computed once and decides which result is
     * sent and which result is drawn bold or grey.
     */
    private final boolean primaryMode;
    private final NailWizardable nailWizardable;
    /**
     * Field that receives the result. It must be a BlankableDoubleField in primary mode and a
     * DoubleField otherwise, or the casts in the send handler fail with ClassCastException.
     */
    private final AbstractDoubleField doubleField;

    private final JSpinner fySpinner;
    private final JSpinner frSpinner;

    private final GUIFactory.PJSpinner s0Spinner;
    private final GUIFactory.PJSpinner p0Spinner;
    private final GUIFactory.PJComboBox<NailCorrosivity> nailCorrosivityComboBox;
    private final JSpinner tSpinner;

    private final JLabel gammaAcloValueLabel;
    private final JLabel sigmaLimOrTRValueLabel;

    public EurocodeNailWizard(NailWizardable nailWizardable, AbstractDoubleField doubleField) {
        // The title key uses the same three-way choice as the rest of the dialog. It repeats the
        // instanceof test because super() must run before primaryMode can be assigned.
        super(
            MainFrame.getMainFrame(),
            Resource.getLabel(
                nailWizardable instanceof SafetyFactorSet
                    ?   "assistant_ponderation_clou"
                    : ((Nail) nailWizardable).isTrPrecalculated()
                        ?   "assistant_effort_limite_clou"
                        :   "assistant_contrainte_limite_clou"
            ),
            true
        );

        primaryMode = nailWizardable instanceof SafetyFactorSet;
        this.nailWizardable = nailWizardable;
        this.doubleField = doubleField;

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        final JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.setPreferredSize(new Dimension(71, 26));
        cancelButton.addActionListener(
            new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					dispose();
				}
            }
        );
        buttonPanel.add(cancelButton);

        final JButton sendButton = new JButton(
            Resource.getLabel("envoyer"),
            Image.getIcon("go_icon.png")
        );
        sendButton.setHorizontalTextPosition(SwingConstants.LEFT);
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
        sendButton.addActionListener(
            new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The project settings are written before the edit is built, so the next
					// opening of the dialog starts from these values. The casts assume the spinner
					// models hold Integer for fy, fr and t and Double for s0 and p0, which matches
					// the int and double bounds passed when they are created.
					ProjectUtils.getProject().setEurocodeNailFY((Integer) fySpinner.getValue());
					ProjectUtils.getProject().setEurocodeNailFR((Integer) frSpinner.getValue());
					ProjectUtils.getProject().setEurocodeNailS0((Double) s0Spinner.getValue());
					ProjectUtils.getProject().setEurocodeNailP0((Double) p0Spinner.getValue());
					ProjectUtils.getProject().setEurocodeNailCorrosivity(
                        nailCorrosivityComboBox.getSelectedItem2()
                    );
					ProjectUtils.getProject().setEurocodeNailT((Integer) tSpinner.getValue());

                    // Only one of the three results reaches the field, chosen like the title. The
                    // edit pairs the field source's current value with the value freshly computed
                    // from the widgets, so undo can restore the old one.
                    if (primaryMode)
                        MainFrame.getMainFrame().getUndoManager().addEdit(
                            new BlankableDoubleFieldEdit(
                                ((BlankableDoubleField) doubleField).getSource().getValue(),
                                getGammaAclo(),
                                ((BlankableDoubleField) doubleField).getSource(),
                                doubleField.getEditPresentationName(),
                                doubleField.getFormatter()
                            ).doo()
                        );
                    else if (((Nail) nailWizardable).isTrPrecalculated())
                        MainFrame.getMainFrame().getUndoManager().addEdit(
    						new DoubleFieldEdit(
    			                ((DoubleField) doubleField).getSource().getValue(),
                                getTR(),
    			                ((DoubleField) doubleField).getSource(),
    			                doubleField.getEditPresentationName(),
                                doubleField.getFormatter()
    						).doo()
                        );
                    else
                        MainFrame.getMainFrame().getUndoManager().addEdit(
    						new DoubleFieldEdit(
    			                ((DoubleField) doubleField).getSource().getValue(),
                                getSigmaLim(),
    			                ((DoubleField) doubleField).getSource(),
    			                doubleField.getEditPresentationName(),
                                doubleField.getFormatter()
    						).doo()
                        );

					// Refreshes the main frame after the edit so the new value shows there before
					// the dialog is disposed.
					MainFrame.getMainFrame().updateAll();
					dispose();
				}
            }
        );
        buttonPanel.add(sendButton);

        final JPanel contentPanel = new JPanel(new MeshLayout(1, 16));
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        JPanel inputPanel = new JPanel(new GridLayout(1, 1));
        inputPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("parametres_utilisateur")));
        JPanel subPanel = new JPanel(new MeshLayout(4, 6));
        inputPanel.add(subPanel);
        contentPanel.add(inputPanel, new MeshLayout.MeshZone(0, 0, 1, 11));

        final JLabel fyLabel = new JLabel(Resource.getLabel("fy_clou"));
        subPanel.add(createPanel(fyLabel), new MeshLayout.MeshZone(0, 0, 3, 1));
        // Each spinner starts from the value last stored in the project by the send button, with a
        // lower bound of 0.
        fySpinner = GUIFactory.createSpinnerNum(
            ProjectUtils.getProject().getEurocodeNailFY(), 0, Integer.MAX_VALUE, 1, 50
        );
        subPanel.add(createPanel(fySpinner), new MeshLayout.MeshZone(3, 0, 1, 1));

        final JLabel frLabel = new JLabel(Resource.getLabel("fr_clou"));
        subPanel.add(createPanel(frLabel), new MeshLayout.MeshZone(0, 1, 3, 1));
        frSpinner = GUIFactory.createSpinnerNum(
            ProjectUtils.getProject().getEurocodeNailFR(), 0, Integer.MAX_VALUE, 1, 50
        );
        subPanel.add(createPanel(frSpinner), new MeshLayout.MeshZone(3, 1, 1, 1));

        final JLabel s0Label = new JLabel(Resource.getLabel("s0_clou"));
        subPanel.add(createPanel(s0Label), new MeshLayout.MeshZone(0, 2, 3, 1));
        // s0 and p0 are doubles stepping by 0.001 and shown with five decimals. s0 is a divisor in
        // getRho1 and getRho2, so a value of 0 gives infinite or NaN coefficients.
        s0Spinner = GUIFactory.createSpinnerNum(
            ProjectUtils.getProject().getEurocodeNailS0(), 0D, 1e100d, 1e-3D, 50,
            GUIFactory.DECIMAL_FORMATTER_00000
        );
        subPanel.add(createPanel(s0Spinner), new MeshLayout.MeshZone(3, 2, 1, 1));

        final JLabel p0Label = new JLabel(Resource.getLabel("p0_clou"));
        subPanel.add(createPanel(p0Label), new MeshLayout.MeshZone(0, 3, 3, 1));
        p0Spinner = GUIFactory.createSpinnerNum(
            ProjectUtils.getProject().getEurocodeNailP0(), 0D, 1e100d, 1e-3D, 50,
            GUIFactory.DECIMAL_FORMATTER_00000
        );
    	subPanel.add(createPanel(p0Spinner), new MeshLayout.MeshZone(3, 3, 1, 1));

        final JLabel nailCorrosivityLabel = new JLabel(Resource.getLabel("force_corrosive"));
        subPanel.add(createPanel(nailCorrosivityLabel), new MeshLayout.MeshZone(0, 4, 2, 1));
        nailCorrosivityComboBox = GUIFactory.createComboBox(NailCorrosivity.class);
        // When the project has no stored corrosivity, the combo box keeps its own initial
        // selection instead of being set to null.
        if (ProjectUtils.getProject().getEurocodeNailCorrosivity() != null)
        	nailCorrosivityComboBox.setSelectedItem2(ProjectUtils.getProject().getEurocodeNailCorrosivity());
        subPanel.add(createPanel(nailCorrosivityComboBox), new MeshLayout.MeshZone(2, 4, 2, 1));

        final JLabel tLabel = new JLabel(Resource.getLabel("t_clou"));
        subPanel.add(createPanel(tLabel), new MeshLayout.MeshZone(0, 5, 3, 1));
        tSpinner = GUIFactory.createSpinnerNum(
            ProjectUtils.getProject().getEurocodeNailT(), 0, Integer.MAX_VALUE, 1, 50
        );
        subPanel.add(createPanel(tSpinner), new MeshLayout.MeshZone(3, 5, 1, 1));

		JPanel resultPanel = new JPanel(new GridLayout(1, 1));
        resultPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("resultats")));
        subPanel = new JPanel(new MeshLayout(4, 2));
        resultPanel.add(subPanel);
        contentPanel.add(resultPanel, new MeshLayout.MeshZone(0, 11, 1, 5));

        // The result matching the mode is drawn bold and the other one grey, so the user sees
        // which value Send will apply.
        final JLabel gammaAcloLabel = new JLabel(Resource.getLabel("aclo_complet"));
        if (primaryMode)
            gammaAcloLabel.setFont(gammaAcloLabel.getFont().deriveFont(Font.BOLD));
        else
            gammaAcloLabel.setForeground(Color.GRAY);
        subPanel.add(createPanel(gammaAcloLabel), new MeshLayout.MeshZone(0, 0, 3, 1));
        // The initial result text is computed the same way update() does it later. The labels
        // therefore show correct values before any listener fires.
        final double gammaAclo = getGammaAclo();
        String value;
        if (Double.isNaN(gammaAclo))
    		value = "-";
    	else
    		value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaAclo);
        gammaAcloValueLabel = new JLabel("<html>" + value + "</html>");
        if (primaryMode)
            gammaAcloValueLabel.setFont(gammaAcloValueLabel.getFont().deriveFont(Font.BOLD));
        else
            gammaAcloValueLabel.setForeground(Color.GRAY);
        subPanel.add(createPanel(gammaAcloValueLabel), new MeshLayout.MeshZone(3, 0, 1, 1));

        final JLabel sigmaLimOrTRLabel;
        if (primaryMode) {
            sigmaLimOrTRLabel = new JLabel(Resource.getLabel("limite_elastique_kpa_complet"));
            sigmaLimOrTRLabel.setForeground(Color.GRAY);
        } else {
            sigmaLimOrTRLabel = new JLabel(
                Resource.getLabel(
                    ((Nail) nailWizardable).isTrPrecalculated()
                        ?   "tr_label_kn_complet"
                        :   "limite_elastique_kpa_complet"
                )
            );
            sigmaLimOrTRLabel.setFont(sigmaLimOrTRLabel.getFont().deriveFont(Font.BOLD));
        }
        subPanel.add(createPanel(sigmaLimOrTRLabel), new MeshLayout.MeshZone(0, 1, 3, 1));
        // TR is shown with two decimals and sigmaLim in scientific notation. A result of exactly 0
        // or NaN shows a dash.
        if (primaryMode) {
            // 0 ou NaN -> tiret sinon affichage sigmaLim
            final double sigmaLim = getSigmaLim();
            if (sigmaLim == 0 || Double.isNaN(sigmaLim))
        		value = "-";
        	else
        		value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(sigmaLim);
        } else if (((Nail) nailWizardable).isTrPrecalculated()) {
            // 0 ou NaN -> tiret sinon affichage TR
            final double tR = getTR();
            if (tR == 0 || Double.isNaN(tR))
        		value = "-";
        	else
        		value = GUIFactory.DECIMAL_FORMATTER_00.format(tR);
        } else {
            // 0 ou NaN -> tiret sinon affichage sigmaLim
            final double sigmaLim = getSigmaLim();
            if (sigmaLim == 0 || Double.isNaN(sigmaLim))
        		value = "-";
        	else
        		value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(sigmaLim);
        }
        sigmaLimOrTRValueLabel = new JLabel("<html>" + value + "</html>");
        if (primaryMode)
            sigmaLimOrTRValueLabel.setForeground(Color.GRAY);
        else
            sigmaLimOrTRValueLabel.setFont(gammaAcloLabel.getFont().deriveFont(Font.BOLD));
        subPanel.add(createPanel(sigmaLimOrTRValueLabel), new MeshLayout.MeshZone(3, 1, 1, 1));

        // One listener instance serves every input widget. Any value, selection or focus change
        // triggers a full recompute, and because update() only reads the widgets, repeated calls
        // are harmless.
        final SpinnerListener spinnerListener = new SpinnerListener();
        fySpinner.addChangeListener(spinnerListener);
        fySpinner.addFocusListener(spinnerListener);
        frSpinner.addChangeListener(spinnerListener);
        frSpinner.addFocusListener(spinnerListener);
        s0Spinner.addChangeListener(spinnerListener);
        s0Spinner.addFocusListener(spinnerListener);
        p0Spinner.addChangeListener(spinnerListener);
        p0Spinner.addFocusListener(spinnerListener);
        nailCorrosivityComboBox.addItemListener(spinnerListener);
        nailCorrosivityComboBox.addFocusListener(spinnerListener);
        tSpinner.addChangeListener(spinnerListener);
        tSpinner.addFocusListener(spinnerListener);

		// The size is fixed and resizing is off, so the layout is built for exactly 550 by 380
		// pixels.
		setSize(550, 380);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(MainFrame.getMainFrame());
		setVisible(true); // ici le programme executant est mis en attente
		// jusqu'a ce que le JDialog soit ferme
    }

    /**
     * Recomputes both result labels from the current widget values, using the same formatting and
     * dash rules as the constructor. The label wrapped in html is always rewritten, even when the
     * value has not changed.
     */
    private void update() {
        final double gammaAclo = getGammaAclo();
        String value;
        if (Double.isNaN(gammaAclo))
    		value = "-";
    	else
    		value = GUIFactory.DECIMAL_FORMATTER_000.format(gammaAclo);
    	gammaAcloValueLabel.setText("<html>" + value + "</html>");

        // This branch mirrors the constructor's choice, so a change in one place has to be
        // repeated in the other.
        if (primaryMode) {
            // 0 ou NaN -> tiret sinon affichage sigmaLim
            final double sigmaLim = getSigmaLim();
            if (sigmaLim == 0 || Double.isNaN(sigmaLim))
                value = "-";
            else
                value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(sigmaLim);
        } else if (((Nail) nailWizardable).isTrPrecalculated()) {
            // 0 ou NaN -> tiret sinon affichage TR
            final double tR = getTR();
            if (tR == 0 || Double.isNaN(tR))
        		value = "-";
        	else
        		value = GUIFactory.DECIMAL_FORMATTER_00.format(tR);
        } else {
            // 0 ou NaN -> tiret sinon affichage sigmaLim
            final double sigmaLim = getSigmaLim();
            if (sigmaLim == 0 || Double.isNaN(sigmaLim))
        		value = "-";
        	else
        		value = GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(sigmaLim);
        }

        sigmaLimOrTRValueLabel.setText("<html>" + value + "</html>");
    }

    /**
     * Reads all six widgets and delegates to the static overload. getSigmaLim() and getTR() follow
     * the same pattern.
     */
    private double getGammaAclo() {
		return getGammaAclo(
			(Integer) fySpinner.getValue(),
			(Integer) frSpinner.getValue(),
			(Double) s0Spinner.getValue(),
			(Double) p0Spinner.getValue(),
			nailCorrosivityComboBox.getSelectedItem2(),
			(Integer) tSpinner.getValue()
        );
    }

    /**
     * Yields 1 when the yield-based resistance r1 is strictly below the rupture-based resistance
     * r2, and 1.25 otherwise, including ties. If either value is NaN, the comparison is false and
     * 1.25 is returned. Example with fy=500, fr=600, s0=1, p0=0.1, getA()=1 and t=1: rho1=0.85 and
     * rho2=0.55. That gives r1=425 and r2=0.55*600/1.25=264, so the result is 1.25.
     */
    private static double getGammaAclo(
        final int fy, final int fr, final double s0, final double p0,
        final NailCorrosivity nailCorrosivity, final int t
    ) {
    	final double r1 = getR1(fy, s0, p0, nailCorrosivity, t);
    	final double r2 = getR2(fr, s0, p0, nailCorrosivity, t);

    	return r1 < r2 ? 1D : 1.25d;
    }

    private double getSigmaLim() {
		return getSigmaLim(
			(Integer) fySpinner.getValue(),
			(Integer) frSpinner.getValue(),
			(Double) s0Spinner.getValue(),
			(Double) p0Spinner.getValue(),
			nailCorrosivityComboBox.getSelectedItem2(),
			(Integer) tSpinner.getValue()
        );
    }

    /**
     * Takes the same branch as getGammaAclo and returns the reduced strength of the governing
     * mode, rho1*fy or rho2*fr. With the numbers above, that is 0.55*600=330. No s0 factor and no
     * 1.25 divisor are applied here.
     */
    private static double getSigmaLim(
        final int fy, final int fr, final double s0, final double p0,
        final NailCorrosivity nailCorrosivity, final int t
    ) {
    	final double r1 = getR1(fy, s0, p0, nailCorrosivity, t);
    	final double r2 = getR2(fr, s0, p0, nailCorrosivity, t);

    	return r1 < r2 ?
    		getRho1(s0, p0, nailCorrosivity, t) * fy :
    		getRho2(s0, p0, nailCorrosivity, t) * fr;
    }

    private double getTR() {
		return getTR(
			(Integer) fySpinner.getValue(),
			(Integer) frSpinner.getValue(),
			(Double) s0Spinner.getValue(),
			(Double) p0Spinner.getValue(),
			nailCorrosivityComboBox.getSelectedItem2(),
			(Integer) tSpinner.getValue()
        );
    }

    /**
     * Equals getSigmaLim multiplied by s0, using the same branch. With the numbers above and s0=1,
     * TR is 330.
     */
    private static double getTR(
        final int fy, final int fr, final double s0, final double p0,
        final NailCorrosivity nailCorrosivity, final int t
    ) {
    	final double r1 = getR1(fy, s0, p0, nailCorrosivity, t);
    	final double r2 = getR2(fr, s0, p0, nailCorrosivity, t);

    	return r1 < r2 ?
    		getRho1(s0, p0, nailCorrosivity, t) * fy * s0 :
    		getRho2(s0, p0, nailCorrosivity, t) * fr * s0;
    }

    /**
     * Reduction coefficient 1 − 1.5·(p0/s0)·A·t^0.65. With t=1 the power term is 1, so p0/s0=0.1
     * and A=1 give 0.85. The result can fall below 0 for a large loss or a long duration, and the
     * code applies no clamp.
     */
    private static double getRho1(
        final double s0, final double p0, final NailCorrosivity nailCorrosivity, final int t
    ) {
    	return 1 - 1.5d * p0 / s0 * nailCorrosivity.getA() * Math.pow(t, 0.65d);
    }

    /**
     * Same form as getRho1 but with the coefficient 4.5, so for positive inputs it always reduces
     * more. With p0/s0=0.1, A=1 and t=1 the result is 0.55.
     */
    private static double getRho2(
        final double s0, final double p0, final NailCorrosivity nailCorrosivity, final int t
    ) {
    	return 1 - 4.5d * p0 / s0 * nailCorrosivity.getA() * Math.pow(t, 0.65d);
    }

    /**
     * Resistance for the yield mode: the reduced section times fy, with no divisor.
     */
    private static double getR1(
        final int fy, final double s0, final double p0, final NailCorrosivity nailCorrosivity,
        final int t
    ) {
    	return getRho1(s0, p0, nailCorrosivity, t) * s0 * fy;
    }

    /**
     * Resistance for the rupture mode, divided by 1.25 before it is compared with r1. This is the
     * same 1.25 that getGammaAclo returns when rupture governs.
     */
    private static double getR2(
        final int fr, final double s0, final double p0, final NailCorrosivity nailCorrosivity,
        final int t
    ) {
    	return getRho2(s0, p0, nailCorrosivity, t) * s0 * fr / 1.25d;
    }

    /**
     * Wraps a component in a single-cell panel with a 3-pixel margin so every cell of the mesh
     * layouts has the same padding.
     */
    private static JPanel createPanel(final Component component) {
        final JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(component);

        return panel;
    }

    /**
     * Sends change, item and focus events from all six inputs to update(). No event payload is
     * used.
     */
    private class SpinnerListener implements ChangeListener, FocusListener, ItemListener {

        @Override
        public void stateChanged(final ChangeEvent e) {
            update();
        }

        @Override
		public void focusGained(FocusEvent e) {
        	update();
		}

        @Override
		public void focusLost(FocusEvent e) {
        	update();
		}

        @Override
		public void itemStateChanged(ItemEvent e) {
        	update();
		}
    }

}
