/*
 * Builds a Swing panel that estimates irreversible displacement from a destabilizing acceleration,
 * a nominal acceleration and, for one reference, a magnitude, using a closed-form expression
 * picked by the selected SeismicityReference. The inputs are a combo box and three spinners
 * stacked in one vertical column on the west side, and the results appear in right-aligned labels.
 * A single Runnable, updateResults, is shared by every listener: it shows or hides rows,
 * recomputes the displacement and writes the formatted text. A revert button copies a value
 * derived from the project's stored search result into the destabilizing acceleration spinner.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SeismicityReference;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.gui.image.Image;

@SuppressWarnings("serial")
public class EmpiricalTabPanel extends JPanel {
    /**
     * Row panels kept as fields because updateResults shows or hides them by reference; the other
     * rows are always visible.
     */
    private final JPanel magnitudePanel;
    private final JPanel irreversibleDisplacementPanel;
    private final JPanel maxIrreversibleDisplacementPanel;
    private final JPanel minIrreversibleDisplacementPanel;

    public EmpiricalTabPanel() {
        super(new BorderLayout());

        JPanel empiricalLeftPanel = new JPanel(null);
        // BoxLayout needs the target container in its constructor, so the panel is created without
        // a layout and given one afterwards.
        empiricalLeftPanel.setLayout(new BoxLayout(empiricalLeftPanel, BoxLayout.PAGE_AXIS));
        add(empiricalLeftPanel, BorderLayout.WEST);

        GUIFactory.PJComboBox<SeismicityReference> seismicityReferenceComboBox = GUIFactory.createComboBox(SeismicityReference.class);
        seismicityReferenceComboBox.setPreferredSize(new Dimension(250, 30));
        empiricalLeftPanel.add(GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("reference", "reference",
                        null, new Dimension(250, 30)),
                seismicityReferenceComboBox));

        empiricalLeftPanel.add(new JLabel(""));

        GUIFactory.PJSpinner destabilizingAccelerationSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1E10, 0.1, 250,
                GUIFactory.DECIMAL_FORMATTER_00);
        destabilizingAccelerationSpinner.setPreferredSize(new Dimension(100, 30));
        var destabilizingAccelerationButton = new JButton(Image.getIcon("revert_icon.png"));
        // Visibility is decided once, when the panel is built, and is not re-evaluated later. The
        // && chain short-circuits, so each later call only runs after the earlier null and state
        // checks pass. The button shows only when a successful search with a nonzero XA is loaded.
        destabilizingAccelerationButton.setVisible(!ProjectUtils.getProject().isNull()
                && ProjectUtils.getProject().getCurrentStage() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isSeismicCharacteristicsDefined()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isAutomaticSearchOfDestabilizingAcceleration()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().resultFilesExist()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().areResultFilesLoaded()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXASearchStatus() == XASearchStatus.SUCCESSFUL_SEARCH
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXA() != 0);
        destabilizingAccelerationButton.setToolTipText(Resource.getLabel("recupere_valeur_calculee"));
        empiricalLeftPanel.add(GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel(
                        "acceleration_destabilisante", "acceleration_destabilisante_tip", null,
                        new Dimension(250, 30)), destabilizingAccelerationSpinner,
                destabilizingAccelerationButton));

        GUIFactory.PJSpinner nominalAccelerationSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1E10, 0.1, 250,
                GUIFactory.DECIMAL_FORMATTER_00);
        nominalAccelerationSpinner.setPreferredSize(new Dimension(100, 30));
        empiricalLeftPanel.add(
                GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("acceleration_nominale",
                        "acceleration_nominale_tip", null, new Dimension(250, 30)), nominalAccelerationSpinner));

        GUIFactory.PJSpinner magnitudeSpinner = GUIFactory.createSpinnerNum(7.5, 0.0, 1E10, 0.1, 250,
                GUIFactory.DECIMAL_FORMATTER_00);
        magnitudeSpinner.setPreferredSize(new Dimension(100, 30));
        magnitudePanel = GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("magnitude", "magnitude", null,
                new Dimension(250, 30)), magnitudeSpinner);
        empiricalLeftPanel.add(magnitudePanel);

        empiricalLeftPanel.add(new JLabel(""));

        // Shared right-hand padding for the three result rows, so their labels line up at the same
        // offset from the edge.
        int spaceAfter = 30;
        var irreversibleDisplacementResultLabel = new JLabel();
        irreversibleDisplacementResultLabel.setHorizontalAlignment(JLabel.RIGHT);
        irreversibleDisplacementResultLabel.setPreferredSize(new Dimension(100, 30));
        irreversibleDisplacementPanel = GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel(
                "deplacement_irreversible", "deplacement_irreversible", null, new Dimension(250, 30)),
                irreversibleDisplacementResultLabel, Box.createHorizontalStrut(spaceAfter));
        empiricalLeftPanel.add(irreversibleDisplacementPanel);

        var maxIrreversibleDisplacementResultLabel = new JLabel();
        maxIrreversibleDisplacementResultLabel.setHorizontalAlignment(JLabel.RIGHT);
        maxIrreversibleDisplacementResultLabel.setPreferredSize(new Dimension(100, 30));
        maxIrreversibleDisplacementPanel = GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel(
                "deplacement_irreversible_max", "deplacement_irreversible_max_tip", null, new Dimension(250, 30)),
                maxIrreversibleDisplacementResultLabel, Box.createHorizontalStrut(spaceAfter));
        empiricalLeftPanel.add(maxIrreversibleDisplacementPanel);

        var minIrreversibleDisplacementResultLabel = new JLabel();
        minIrreversibleDisplacementResultLabel.setHorizontalAlignment(JLabel.RIGHT);
        minIrreversibleDisplacementResultLabel.setPreferredSize(new Dimension(100, 30));
        minIrreversibleDisplacementPanel = GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel(
                "deplacement_irreversible_min", "deplacement_irreversible_min_tip", null, new Dimension(250, 30)),
                minIrreversibleDisplacementResultLabel, Box.createHorizontalStrut(spaceAfter));
        empiricalLeftPanel.add(minIrreversibleDisplacementPanel);

        // Pads the bottom of the column so the rows stay grouped at the top.
        empiricalLeftPanel.add(Box.createVerticalStrut(200));

        Runnable updateResults = () -> {
            SeismicityReference seismicityReference =
                    seismicityReferenceComboBox.getSelectedItem2();

            // Magnitude is only an input for JIBSON_2007. LAZARI_PADOPOULOS_2012 shows a max/min
            // pair in place of the single displacement row.
            magnitudePanel.setVisible(seismicityReference == SeismicityReference.JIBSON_2007);
            irreversibleDisplacementPanel.setVisible(seismicityReference != SeismicityReference.LAZARI_PADOPOULOS_2012);
            maxIrreversibleDisplacementPanel.setVisible(seismicityReference == SeismicityReference.LAZARI_PADOPOULOS_2012);
            minIrreversibleDisplacementPanel.setVisible(seismicityReference == SeismicityReference.LAZARI_PADOPOULOS_2012);

            // Row visibility has changed, so the layout must be recomputed or hidden rows would
            // keep their space.
            revalidate();

            // Spinner values are read as Number and converted, so integer or double models both
            // work.
            double destabilizingAcceleration = ((Number) destabilizingAccelerationSpinner.getValue()).doubleValue();
            double nominalAcceleration = ((Number) nominalAccelerationSpinner.getValue()).doubleValue();
            // Every branch returns zero when the destabilizing acceleration is not below the
            // nominal one. This includes equal values, such as both spinners at their starting
            // 0.0, so no ratio is computed in that case.
            if (seismicityReference == SeismicityReference.AMBRASEYS_MENU_1988) {
                double irreversibleDisplacement;
                // Ratio r = destabilizing/nominal; result = 10^0.90 * (1-r)^2.53 / r^1.09.
                // Example: 0.5 and 1.0 give r = 0.5, so 7.943 * 0.1732 / 0.4698, about 2.93.
                if (destabilizingAcceleration < nominalAcceleration)
                    irreversibleDisplacement = Math.pow(10, 0.90)
                            * Math.pow(1 - destabilizingAcceleration / nominalAcceleration, 2.53)
                            / Math.pow(destabilizingAcceleration / nominalAcceleration, 1.09);
                else
                    irreversibleDisplacement = 0;
                irreversibleDisplacementResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(irreversibleDisplacement));
            } else if (seismicityReference == SeismicityReference.JIBSON_2007) {
                double magnitude = ((Number) magnitudeSpinner.getValue()).doubleValue();
                double irreversibleDisplacement;
                // Same shape as above, but the leading factor depends on magnitude M: 10^(0.424*M
                // - 2.71). Example: M = 7.5 gives 10^0.47, about 2.951. With r = 0.5 this becomes
                // 2.951 * 0.1982 / 0.3590, about 1.63.
                if (destabilizingAcceleration < nominalAcceleration)
                    irreversibleDisplacement = Math.pow(10, 0.424 * magnitude - 2.71)
                            * Math.pow(1 - destabilizingAcceleration / nominalAcceleration, 2.335)
                            / Math.pow(destabilizingAcceleration / nominalAcceleration, 1.478);
                else
                    irreversibleDisplacement = 0;
                irreversibleDisplacementResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(irreversibleDisplacement));
            } else {
                double maxIrreversibleDisplacement;
                // Max and min share the same r terms, (1-r)^1.932 * r^-0.889, and differ only in
                // the leading power of ten. Example: r = 0.5 gives 0.2621 * 1.852, about 0.485.
                // Times 10^1.085 (about 12.16) this is about 5.90 for max; times 10^0.069 (about
                // 1.172) it is about 0.57 for min.
                if (destabilizingAcceleration < nominalAcceleration)
                    maxIrreversibleDisplacement = Math.pow(10,1.085) * Math.pow(1 - destabilizingAcceleration / nominalAcceleration, 1.932)
                            * Math.pow(destabilizingAcceleration / nominalAcceleration, -0.889);
                else
                    maxIrreversibleDisplacement = 0;
                maxIrreversibleDisplacementResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(maxIrreversibleDisplacement));

                double minIrreversibleDisplacement;
                if (destabilizingAcceleration < nominalAcceleration)
                    minIrreversibleDisplacement = Math.pow(10,0.069) * Math.pow(1 - destabilizingAcceleration / nominalAcceleration, 1.932)
                            * Math.pow(destabilizingAcceleration / nominalAcceleration, -0.889);
                else
                    minIrreversibleDisplacement = 0;
                minIrreversibleDisplacementResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(minIrreversibleDisplacement));
            }
        };

        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one. Skipping the first means the update runs once per change, with the new item
        // already selected.
        seismicityReferenceComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.DESELECTED) return;
            updateResults.run();
        });
        destabilizingAccelerationSpinner.addChangeListener(event -> updateResults.run());
        destabilizingAccelerationButton.addActionListener(event -> {
            // Uses the same getter chain that the visibility check guarded, multiplying XA by the
            // AHG coefficient and by 9.81. setValue fires the spinner's change listener, which
            // also runs updateResults.
            destabilizingAccelerationSpinner.setValue(
                    9.81 * ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXA()
                            * ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getAhgCoefficient());
            updateResults.run();
            // Returns focus to the spinner so the user can keep editing the restored value.
            destabilizingAccelerationSpinner.requestFocusInWindow();
        });
        nominalAccelerationSpinner.addChangeListener(event -> updateResults.run());
        magnitudeSpinner.addChangeListener(event -> updateResults.run());

        // Runs once before the panel is shown, so row visibility and result labels match the
        // default combo selection and spinner values.
        updateResults.run();
    }
}
