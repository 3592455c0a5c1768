/*
 * Modal dialog with a PMT tab and a CPT tab, each estimating a horizontal modulus from its inputs.
 * A single shared runnable recomputes both result labels whenever any spinner or the soil-type
 * combo changes, and once more before the dialog is shown. The transfer button takes the text of
 * the result label on the selected tab and parses it back to a double. It applies that value to
 * the soil layer as an undoable edit, refreshes the main frame and closes the dialog. The stored
 * value is therefore limited to the precision that the result formatter displays.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * This dialog will help to determine the horizontal modulus based on PMT or CPT values.
 */
public class HorizontalModulusWizard extends LoggedDialog {
    /**
     * Building the dialog also displays it, because the constructor ends with setVisible(true).
     * Callers only need to create an instance, passing the soil layer that will receive the
     * transferred modulus.
     */
    public HorizontalModulusWizard(final SoilLayer soilLayer) {
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_pmt_cpt"), true);
        JPanel mainPanel = new JPanel(new BorderLayout());
        GUIFactory.PJTabbedPane tabbedPanel = new GUIFactory.PJTabbedPane();
        mainPanel.add(tabbedPanel, BorderLayout.CENTER);

        JPanel cptPanel;
        JPanel pmtPanel = new JPanel(null);
        pmtPanel.setLayout(new BoxLayout(pmtPanel, BoxLayout.Y_AXIS));
        tabbedPanel.addTab(Resource.getLabel("pmt"), pmtPanel);
        // The PMT tab must stay at index 0, because the transfer button treats index 0 as PMT and
        // every other index as CPT.
        tabbedPanel.setSelectedIndex(0);


        // Each label replaces the "%u" placeholder with the unit string of the project's unit
        // system, so the values shown are read in those units.
        JLabel labelEM = new JLabel(Resource.getLabel("em_symbole",
                new String[]{"%u", soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        // Every row is a 300-pixel label next to an 80-pixel field, about 380 pixels in all, which
        // fits inside the 420-pixel dialog.
        labelEM.setPreferredSize(new Dimension(300, 30));
        final GUIFactory.PJSpinner spinnerEM = GUIFactory.createSpinnerNum(0,
                0, 1E10, 1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        spinnerEM.setPreferredSize(new Dimension(80, 30));

        pmtPanel.add(createRowPanel(labelEM, spinnerEM));

        JLabel labelAlpha =
                new JLabel(Resource.getLabel("alpha_symbole"));
        labelAlpha.setPreferredSize(new Dimension(300, 30));
        final GUIFactory.PJSpinner spinnerAlpha = GUIFactory.createSpinnerNum(0, 0,
                1E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        spinnerAlpha.setPreferredSize(new Dimension(80, 30));
        pmtPanel.add(createRowPanel(labelAlpha, spinnerAlpha));

        JLabel labelB = new JLabel(Resource.getLabel("b_symbole",
                new String[]{"%u", soilLayer.getProject().getUnitSystem().getLengthUnitString()}));
        labelB.setPreferredSize(new Dimension(300, 30));
        final GUIFactory.PJSpinner spinnerB = GUIFactory.createSpinnerNum(0, 0,
                1E10, 0.1, 80, GUIFactory.DECIMAL_FORMATTER_000);
        spinnerB.setPreferredSize(new Dimension(80, 30));
        pmtPanel.add(createRowPanel(labelB, spinnerB));

        JLabel pmtHorizontalModulusLabel =
                new JLabel(Resource.getLabel("module_horizontal", new String[]{"%u",
                        soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        pmtHorizontalModulusLabel.setPreferredSize(new Dimension(300, 30));

        // This label stays empty until updateResults runs; that first run happens before the
        // dialog becomes visible.
        final JLabel pmtHorizontalModulusResultLabel = new JLabel();
        pmtHorizontalModulusResultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pmtHorizontalModulusResultLabel.setPreferredSize(new Dimension(80, 30));

        pmtPanel.add(createRowPanel(pmtHorizontalModulusLabel, pmtHorizontalModulusResultLabel));

        cptPanel = new JPanel(null);
        cptPanel.setLayout(new BoxLayout(cptPanel, BoxLayout.Y_AXIS));
        tabbedPanel.addTab(Resource.getLabel("cpt"), cptPanel);

        JLabel labelQc = new JLabel(Resource.getLabel("qc_symbole", new String[]{"%u",
                soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        labelQc.setPreferredSize(new Dimension(300, 30));
        final GUIFactory.PJSpinner spinnerQc = GUIFactory.createSpinnerNum(0, 0,
                1E10, 1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        spinnerQc.setPreferredSize(new Dimension(80, 30));
        cptPanel.add(createRowPanel(labelQc, spinnerQc));

        JLabel labelTypeSol = GUIFactory.createLabel("type_sol_tip", "type_sol_tip", null, null);
        // Here the label is 220 and the combo 160, which keeps this row at the same 380-pixel
        // total as the spinner rows.
        labelTypeSol.setPreferredSize(new Dimension(220, 30));
        final GUIFactory.PJComboBox<NailSoilInteractionSoilType> comboTypeSol = GUIFactory.createComboBox(NailSoilInteractionSoilType.class);
        comboTypeSol.setPreferredSize(new Dimension(160, 30));

        cptPanel.add(createRowPanel(labelTypeSol, comboTypeSol));

        JLabel cptHorizontalModulusLabel = new JLabel(Resource.getLabel("module_horizontal",
                new String[]{"%u", soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        cptHorizontalModulusLabel.setPreferredSize(new Dimension(300, 30));

        final JLabel cptHorizontalModulusResultLabel = new JLabel();
        cptHorizontalModulusResultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cptHorizontalModulusResultLabel.setPreferredSize(new Dimension(80, 30));

        cptPanel.add(createRowPanel(cptHorizontalModulusLabel, cptHorizontalModulusResultLabel));

        // below are the listeners that allow automatic update of values on changes
        Runnable updateResults = () -> {

            // PMT part

            double EM = ((Number) spinnerEM.getValue()).doubleValue();
            double alpha = ((Number) spinnerAlpha.getValue()).doubleValue();
            double B = ((Number) spinnerB.getValue()).doubleValue();
            double B0 = 0.6;

            // rho is B divided by 0.6, but never less than 1, so any width up to 0.6 gives rho =
            // 1. Example: B = 1.2 gives rho = 2 and I = 5.3. With EM = 10 and alpha = 0.5, the
            // result is 360 / (4·√5.3 + 3) ≈ 360 / 12.21 ≈ 29.49.
            double rho = Math.max(B / B0, 1d);
            double I = 2.65 * rho;
            double PMTKSB = 18 * EM * rho / (4 * Math.pow(I, alpha) + 3 * alpha * rho);

            pmtHorizontalModulusResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(PMTKSB));

            //CPT part

            double qc = ((Number) spinnerQc.getValue()).doubleValue();
            NailSoilInteractionSoilType selectedSoilType = comboTypeSol.getSelectedItem2();
            // The CPT result is qc scaled by the betaK factor of the chosen soil type, so it
            // depends only on qc and the combo selection.
            double cptksb = selectedSoilType.getBetaK() * qc;

            cptHorizontalModulusResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(cptksb));
        };

        // A combo change fires a DESELECTED event for the old item and a SELECTED event for the
        // new one. Ignoring DESELECTED makes each change trigger one recomputation, not two.
        comboTypeSol.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            updateResults.run();
        });

        // Each of the four spinners recomputes both tabs. The other tab's label therefore stays
        // current, whichever tab ends up selected when the user transfers.
        spinnerEM.addChangeListener(event -> updateResults.run());
        spinnerAlpha.addChangeListener(event -> updateResults.run());
        spinnerB.addChangeListener(event -> updateResults.run());
        spinnerQc.addChangeListener(event -> updateResults.run());

        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        JButton bouton;

        bouton = new JButton(Resource.getLabel("transferer"));
        bouton.setFont(bouton.getFont().deriveFont(Font.BOLD));
        bouton.addActionListener(event -> {
            String resultHorizontalModulus;
            // The value is taken from the displayed text, not recomputed, so what is transferred
            // always matches what the user sees on the selected tab.
            if (tabbedPanel.getSelectedIndex() == 0) {
                resultHorizontalModulus = pmtHorizontalModulusResultLabel.getText();
            } else {
                resultHorizontalModulus = cptHorizontalModulusResultLabel.getText();
            }

            // it should be set to the soil layer
            MainFrame.getMainFrame().getUndoManager()
                    .addEdit(new DoubleEdit<SoilLayer>(soilLayer,
                            GraphicalPanel.smartParseDouble(resultHorizontalModulus),
                            ReadOnlySoilLayer::getHorizontalModulus, SoilLayer::setHorizontalModulus,
                            Resource.getLabel("modification_module_horizontal")).doo());


            // The edit above is applied through doo() and then registered with the undo manager.
            // It receives the layer, the parsed value and the horizontal-modulus getter and
            // setter. updateAll then refreshes the main frame so it reflects the new layer value
            // before the dialog closes.
            MainFrame.getMainFrame().updateAll();
            dispose();
        });
        buttonPanel.add(bouton);

        // Closing discards the results and leaves the soil layer unchanged.
        bouton = new JButton(Resource.getLabel("fermer"));
        bouton.addActionListener(e -> dispose());
        buttonPanel.add(bouton);

        // fill the results at the first time by listeners
        updateResults.run();

        setContentPane(mainPanel);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(getParent());
        // The fixed preferred size is set just before pack(), so the dialog is packed to 420 by
        // 350.
        setPreferredSize(new Dimension(420, 350));
        pack();
        setVisible(true);
    }

    /**
     * Adds the given components to a left-aligned FlowLayout panel in argument order; with no
     * arguments the panel is returned empty.
     */
    private static JPanel createRowPanel(Component... comp) {
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : comp) {
            rowPanel.add(component);
        }
        return rowPanel;
    }
}
