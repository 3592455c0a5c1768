/*
 * Builds a modal dialog that works out a section's plastification moment for four section shapes
 * (rectangular, circular, tubular and metallic), one tab each, and writes the chosen result into
 * the given nail as an undoable edit. One Runnable reads every spinner and refreshes all four
 * result labels, and every spinner's change listener calls it, so each tab stays current whichever
 * input moves. The transfer button takes the text shown on the selected tab, parses it, converts
 * it through the project's unit system and stores it through DoubleEdit and the main frame's undo
 * manager, then closes the dialog. Because the dialog is modal and made visible at the end of the
 * constructor, the constructor returns only once the dialog is closed.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * The wizard used to calculate the section moment.
 */
public class MomentWizard extends LoggedDialog {

    public MomentWizard(Nail nail) {

        // The main frame owns the dialog, and the final true makes it modal.
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_moment_plastification"), true);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        final JPanel rectangularPanel = new JPanel(null);
        rectangularPanel.setLayout(new BoxLayout(rectangularPanel, BoxLayout.PAGE_AXIS));
        tabbedPane.addTab(Resource.getLabel("section_rectangulaire"), rectangularPanel);
        // The rectangular tab is selected first, so the transfer button takes the rectangular
        // result unless the user switches tabs.
        tabbedPane.setSelectedIndex(0);
        JLabel ultimateLimitConstraintLabel1 = new JLabel(Resource.getLabel("contrainte_limite_ultime_mpa"));
        ultimateLimitConstraintLabel1.setPreferredSize(new Dimension(400, 30));
        // Each stress spinner starts at 0.0, is limited to 0.0 through 1.0E10 and moves in steps
        // of 1.0, while the geometry spinners step by 0.1.
        final GUIFactory.PJSpinner ultimateLimitConstraintSpinner1 = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 1.0, 80, GUIFactory.DECIMAL_FORMATTER_00);
        ultimateLimitConstraintSpinner1.setPreferredSize(new Dimension(80, 30));
        rectangularPanel.add(createRowPanel(ultimateLimitConstraintLabel1, ultimateLimitConstraintSpinner1));
        JLabel thicknessLabel = new JLabel(Resource.getLabel("epaisseur_l_cm"));
        thicknessLabel.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner thicknessSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        thicknessSpinner.setPreferredSize(new Dimension(80, 30));
        rectangularPanel.add(createRowPanel(thicknessLabel, thicknessSpinner));
        JLabel widthLabel = new JLabel(Resource.getLabel("largeur_b_cm"));
        widthLabel.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner widthSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_000);
        widthSpinner.setPreferredSize(new Dimension(80, 30));
        rectangularPanel.add(createRowPanel(widthLabel, widthSpinner));
        JLabel momentLabel1 = new JLabel(Resource.getLabel("moment_plastification_mmax_knm"));
        momentLabel1.setPreferredSize(new Dimension(400, 30));
        // The result labels are plain text rather than spinners, and the transfer button later
        // parses this text back into a number.
        final JLabel momentResultLabel1 = new JLabel();
        momentResultLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        momentResultLabel1.setPreferredSize(new Dimension(80, 30));
        rectangularPanel.add(createRowPanel(momentLabel1, momentResultLabel1));

        final JPanel circularPanel = new JPanel(null);
        circularPanel.setLayout(new BoxLayout(circularPanel, BoxLayout.PAGE_AXIS));
        tabbedPane.addTab(Resource.getLabel("section_circulaire"), circularPanel);
        JLabel ultimateLimitConstraintLabel2 = new JLabel(Resource.getLabel("contrainte_limite_ultime_mpa"));
        ultimateLimitConstraintLabel2.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner ultimateLimitConstraintSpinner2 = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 1.0, 80, GUIFactory.DECIMAL_FORMATTER_00);
        ultimateLimitConstraintSpinner2.setPreferredSize(new Dimension(80, 30));
        circularPanel.add(createRowPanel(ultimateLimitConstraintLabel2, ultimateLimitConstraintSpinner2));
        JLabel diameterLabel = new JLabel(Resource.getLabel("diametre_d_cm"));
        diameterLabel.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner diameterSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        diameterSpinner.setPreferredSize(new Dimension(80, 30));
        circularPanel.add(createRowPanel(diameterLabel, diameterSpinner));
        JLabel momentLabel2 = new JLabel(Resource.getLabel("moment_plastification_mmax_knm"));
        momentLabel2.setPreferredSize(new Dimension(400, 30));
        final JLabel momentResultLabel2 = new JLabel();
        momentResultLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        momentResultLabel2.setPreferredSize(new Dimension(80, 30));
        circularPanel.add(createRowPanel(momentLabel2, momentResultLabel2));

        final JPanel tubularPanel = new JPanel(null);
        tubularPanel.setLayout(new BoxLayout(tubularPanel, BoxLayout.PAGE_AXIS));
        tabbedPane.addTab(Resource.getLabel("section_tubulaire"), tubularPanel);
        JLabel ultimateLimitConstraintLabel3 = new JLabel(Resource.getLabel("contrainte_limite_ultime_mpa"));
        ultimateLimitConstraintLabel3.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner ultimateLimitConstraintSpinner3 = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 1.0, 80, GUIFactory.DECIMAL_FORMATTER_00);
        ultimateLimitConstraintSpinner3.setPreferredSize(new Dimension(80, 30));
        tubularPanel.add(createRowPanel(ultimateLimitConstraintLabel3, ultimateLimitConstraintSpinner3));
        JLabel outerDiameterLabel = new JLabel(Resource.getLabel("diametre_exterieur_dext_cm"));
        outerDiameterLabel.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner outerDiameterSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        outerDiameterSpinner.setPreferredSize(new Dimension(80, 30));
        tubularPanel.add(createRowPanel(outerDiameterLabel, outerDiameterSpinner));
        JLabel innerDiameterLabel = new JLabel(Resource.getLabel("diametre_interieur_dint_cm"));
        innerDiameterLabel.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner innerDiameterSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        innerDiameterSpinner.setPreferredSize(new Dimension(80, 30));
        tubularPanel.add(createRowPanel(innerDiameterLabel, innerDiameterSpinner));
        JLabel momentLabel3 = new JLabel(Resource.getLabel("moment_plastification_mmax_knm"));
        momentLabel3.setPreferredSize(new Dimension(400, 30));
        final JLabel momentResultLabel3 = new JLabel();
        momentResultLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        momentResultLabel3.setPreferredSize(new Dimension(80, 30));
        tubularPanel.add(createRowPanel(momentLabel3, momentResultLabel3));

        final JPanel metallicPanel = new JPanel(null);
        metallicPanel.setLayout(new BoxLayout(metallicPanel, BoxLayout.PAGE_AXIS));
        tabbedPane.addTab(Resource.getLabel("section_metallique"), metallicPanel);
        JLabel ultimateLimitConstraintLabel4 = new JLabel(Resource.getLabel("contrainte_limite_ultime_mpa"));
        ultimateLimitConstraintLabel4.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner ultimateLimitConstraintSpinner4 = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 1.0, 80, GUIFactory.DECIMAL_FORMATTER_00);
        ultimateLimitConstraintSpinner4.setPreferredSize(new Dimension(80, 30));
        metallicPanel.add(createRowPanel(ultimateLimitConstraintLabel4, ultimateLimitConstraintSpinner4));
        JLabel plasticFlexuralModulusLabel = new JLabel(Resource.getLabel("module_flexion_plastique_wp_cm3"));
        plasticFlexuralModulusLabel.setPreferredSize(new Dimension(400, 30));
        final GUIFactory.PJSpinner plasticFlexuralModulusSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1.0E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        plasticFlexuralModulusSpinner.setPreferredSize(new Dimension(80, 30));
        metallicPanel.add(createRowPanel(plasticFlexuralModulusLabel, plasticFlexuralModulusSpinner));
        JLabel momentLabel4 = new JLabel(Resource.getLabel("moment_plastification_mmax_knm"));
        momentLabel4.setPreferredSize(new Dimension(400, 30));
        final JLabel momentResultLabel4 = new JLabel();
        momentResultLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        momentResultLabel4.setPreferredSize(new Dimension(80, 30));
        metallicPanel.add(createRowPanel(momentLabel4, momentResultLabel4));

        // Recomputes all four results at once from the current spinner values, so listeners do not
        // need to know which tab changed; results are formatted in scientific notation, and that
        // formatted text is what gets transferred.
        final Runnable updateResults = () -> {
            double ultimateLimitConstraint1 = ((Number) ultimateLimitConstraintSpinner1.getValue()).doubleValue();
            double thickness = ((Number) thicknessSpinner.getValue()).doubleValue();
            double width = ((Number) widthSpinner.getValue()).doubleValue();
            // Rectangle: stress × thickness × width² / 4, then divided by 1000; for example 235 ×
            // 2 × 10² / 4 = 11750, giving 11.75.
            double moment1 = (ultimateLimitConstraint1 * thickness * width * width / 4.0) / 1000.0;
            momentResultLabel1.setText(GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(moment1));
            double ultimateLimitConstraint2 = ((Number) ultimateLimitConstraintSpinner2.getValue()).doubleValue();
            double diameter = ((Number) diameterSpinner.getValue()).doubleValue();
            // Solid circle: stress × diameter³ / 6, divided by 1000; for example 235 × 10³ / 6 ≈
            // 39166.7, giving about 39.17.
            double moment2 = (ultimateLimitConstraint2 * diameter * diameter * diameter / 6.0) / 1000.0;
            momentResultLabel2.setText(GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(moment2));
            double ultimateLimitConstraint3 = ((Number) ultimateLimitConstraintSpinner3.getValue()).doubleValue();
            double outerDiameter = ((Number) outerDiameterSpinner.getValue()).doubleValue();
            double innerDiameter = ((Number) innerDiameterSpinner.getValue()).doubleValue();
            // Tube: the same cubic formula applied to outer³ minus inner³; for example 235 × (10³
            // − 8³) / 6 = 235 × 488 / 6 ≈ 19113.3, giving about 19.11. An inner diameter larger
            // than the outer one gives a negative result.
            double moment3 = (ultimateLimitConstraint3 * (outerDiameter * outerDiameter * outerDiameter - innerDiameter * innerDiameter * innerDiameter) / 6.0) / 1000.0;
            momentResultLabel3.setText(GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(moment3));
            double ultimateLimitConstraint4 = ((Number) ultimateLimitConstraintSpinner4.getValue()).doubleValue();
            double plasticFlexuralModulus = ((Number) plasticFlexuralModulusSpinner.getValue()).doubleValue();
            // Metallic section: the plastic modulus is entered directly, so the moment is just
            // stress × modulus / 1000; for example 235 × 100 / 1000 = 23.5.
            double moment4 = (ultimateLimitConstraint4 * plasticFlexuralModulus) / 1000.0;
            momentResultLabel4.setText(GUIFactory.SCIENTIFIC_FORMATTER_00E00.format(moment4));
        };
        // Every input spinner gets the same listener, so any change, on any tab, refreshes all
        // four labels.
        ultimateLimitConstraintSpinner1.addChangeListener(event -> updateResults.run());
        thicknessSpinner.addChangeListener(event -> updateResults.run());
        widthSpinner.addChangeListener(event -> updateResults.run());
        ultimateLimitConstraintSpinner2.addChangeListener(event -> updateResults.run());
        diameterSpinner.addChangeListener(event -> updateResults.run());
        ultimateLimitConstraintSpinner3.addChangeListener(event -> updateResults.run());
        outerDiameterSpinner.addChangeListener(event -> updateResults.run());
        innerDiameterSpinner.addChangeListener(event -> updateResults.run());
        ultimateLimitConstraintSpinner4.addChangeListener(event -> updateResults.run());
        plasticFlexuralModulusSpinner.addChangeListener(event -> updateResults.run());

        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        JButton sendButton = new JButton(Resource.getLabel("transferer"));
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
        sendButton.addActionListener(e -> {
                    // get the displayed moment
                    final String result;
                    // Tab indexes 0 to 2 follow the order in which the tabs were added; any other
                    // index, including 3, falls through to the metallic result.
                    if (tabbedPane.getSelectedIndex() == 0) {
                        result = momentResultLabel1.getText();
                    } else if (tabbedPane.getSelectedIndex() == 1) {
                        result = momentResultLabel2.getText();
                    } else if (tabbedPane.getSelectedIndex() == 2) {
                        result = momentResultLabel3.getText();
                    } else {
                        result = momentResultLabel4.getText();
                    }

                    // read it and update the value
                    double newValue = GraphicalPanel.smartParseDouble(result);
                    // Converts the parsed number through the project's unit system before it is
                    // stored on the nail.
                    newValue = nail.getProject().getUnitSystem().convertValue(newValue);
                    // do it
                    MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>
                            (nail, newValue,
                                    theNail -> {
                                        // A RealNail holds the moment directly; any other nail is
                                        // cast to NailFamily, whose moment sits in the initial
                                        // value of its plasticization-moment operator. The setter
                                        // below follows the same split.
                                        if (theNail instanceof RealNail) {
                                            return ((RealNail) theNail).getPlasticizationMoment();
                                        } else {
                                            return ((NailFamily) theNail).getPlasticizationMomentOperator().getInitialValue();
                                        }
                                    },
                                    (theNail, value) -> {
                                        if (theNail instanceof RealNail) {
                                            ((RealNail) theNail).setPlasticizationMoment(value);
                                        } else {
                                            ((NailFamily) theNail).getPlasticizationMomentOperator().setInitialValue(value);
                                        }
                                    },
                                    Resource.getLabel("modification_moment_plastification"))
                            .doo());
                    // Refreshes the whole main frame so every view shows the new moment before the
                    // dialog closes.
                    MainFrame.getMainFrame().updateAll();

                    // finally, close the window
                    dispose();
                }
        );
        buttonPanel.add(sendButton);
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(e -> dispose());
        buttonPanel.add(closeButton);

        // Fills the result labels once before the dialog is shown; without this they would stay
        // empty until a spinner changed, and an immediate transfer would parse empty text.
        updateResults.run();

        setContentPane(mainPanel);
        setResizable(false);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(getParent());
        // The preferred size is set before pack() so that pack() sizes the dialog to 520 × 350.
        setPreferredSize(new Dimension(520, 350));
        pack();
        // The dialog is modal, so this call blocks until the dialog is disposed by a button or by
        // closing the window.
        setVisible(true);
    }

    /**
     * Returns a {@link JPanel} with the specified components laid horizontally from left to right.
     */
    private static JPanel createRowPanel(Component... comp) {
        // The components are placed left-aligned in the order given, and passing no components
        // returns an empty panel.
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : comp) {
            rowPanel.add(component);
        }
        return rowPanel;
    }
}
