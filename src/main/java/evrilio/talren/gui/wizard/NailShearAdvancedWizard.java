/*
 * Builds a modal dialog for three advanced settings of the nail shear profile: calculation point
 * count, maximal iteration count and relative tolerance. Each field reads and writes its value
 * through a source object that asks the field panel for its current shear profile on every call,
 * so edits always reach whichever profile the panel holds at that moment. After each edit, a field
 * change listener asks the nail tab to redraw its charts, so the curves reflect the new setting at
 * once. The dialog belongs to the shear profile wizard and blocks until it is closed.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;

/**
 * The wizard used to modify the advanced parameters of the nails shear resistance.
 */
public class NailShearAdvancedWizard extends LoggedDialog {

    private final NailFieldPanel nailFieldPanel;
    private final IntegerField calculationPointCountField;
    private final JPanel calculationPointCountPanel;
    private final IntegerField maximalIterationCountField;
    private final JPanel maximalIterationCountPanel;
    private final DoubleField relativeToleranceField;
    private final JPanel relativeTolerancePanel;

    public NailShearAdvancedWizard(NailFieldPanel nailFieldPanel) {

        // The owner is the shear profile wizard reached through the nail tab, so this dialog sits
        // above that wizard rather than the main frame; the final true makes it modal.
        super(nailFieldPanel.getNailTab().getNailShearProfileWizard(), Resource.getLabel("parametres_avances"), true);
        this.nailFieldPanel = nailFieldPanel;

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        // main input panel
        final JPanel inputPanel = new JPanel(null);
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        mainPanel.add(inputPanel, BorderLayout.CENTER);
        // calculation point count
        JLabel calculationPointCountLabel = new JLabel(Resource.getLabel("nombre_points_calcul"));
        calculationPointCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The getter and setter look up the shear profile on every call instead of caching it, so
        // the field stays tied to the panel's current profile. The numbers 5 and 100 and the
        // resource label are passed to IntegerField together with this source.
        calculationPointCountField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
                return nailFieldPanel.getNailShearProfile().getCalculationPointCount();
            }

            @Override
            public void setValue(int value) {
                nailFieldPanel.getNailShearProfile().setCalculationPointCount(value);
            }
        }, 5, 100, Resource.getLabel("modification_nombre_points_calcul"));
        // Without this listener the charts would keep showing results computed with the old point
        // count until something else refreshed them.
        calculationPointCountField.addFieldChangeListener(event -> nailFieldPanel.getNailTab().updateCharts());
        calculationPointCountField.setPreferredSize(new Dimension(100, 24));
        this.calculationPointCountPanel = new JPanel(new BorderLayout());
        calculationPointCountPanel.setPreferredSize(new Dimension(350, 30));
        calculationPointCountPanel.add(calculationPointCountLabel, BorderLayout.WEST);
        calculationPointCountPanel.add(calculationPointCountField, BorderLayout.EAST);
        // The empty border adds 2 pixels above and below and 10 pixels at the sides, so the three
        // rows line up the same way.
        calculationPointCountPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        inputPanel.add(calculationPointCountPanel);
        // maximum iteration count
        JLabel maximalIterationCountLabel = new JLabel(Resource.getLabel("nombre_iterations_max"));
        maximalIterationCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // Follows the same pattern as the point-count field: the getter and setter go to the live
        // profile's maximal iteration count, and 10 and 200 are passed to the field.
        maximalIterationCountField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
                return nailFieldPanel.getNailShearProfile().getMaximalIterationCount();
            }

            @Override
            public void setValue(int value) {
                nailFieldPanel.getNailShearProfile().setMaximalIterationCount(value);
            }
        }, 10, 200, Resource.getLabel("modification_nombre_iterations_max"));
        maximalIterationCountField.addFieldChangeListener(event -> nailFieldPanel.getNailTab().updateCharts());
        maximalIterationCountField.setPreferredSize(new Dimension(100, 24));
        maximalIterationCountPanel = new JPanel(new BorderLayout());
        maximalIterationCountPanel.setPreferredSize(new Dimension(350, 30));
        maximalIterationCountPanel.add(maximalIterationCountLabel, BorderLayout.WEST);
        maximalIterationCountPanel.add(maximalIterationCountField, BorderLayout.EAST);
        maximalIterationCountPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        inputPanel.add(maximalIterationCountPanel);
        // relative tolerance
        JLabel relativeToleranceLabel = new JLabel(Resource.getLabel("tolerance_relative"));
        relativeToleranceLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The tolerance field follows the same pattern with doubles: 1.0E-3, 5.0E-2 and 0.01 are
        // passed along with a three-decimal formatter.
        this.relativeToleranceField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return nailFieldPanel.getNailShearProfile().getRelativeTolerance();
            }

            @Override
            public void setValue(double value) {
                nailFieldPanel.getNailShearProfile().setRelativeTolerance(value);
            }
        }, 1.0E-3, 5.0E-2, 0.01, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_tolerance_relative"));
        relativeToleranceField.addFieldChangeListener(event -> nailFieldPanel.getNailTab().updateCharts());
        relativeToleranceField.setPreferredSize(new Dimension(100, 24));
        relativeTolerancePanel = new JPanel(new BorderLayout());
        relativeTolerancePanel.setPreferredSize(new Dimension(350, 30));
        relativeTolerancePanel.add(relativeToleranceLabel, BorderLayout.WEST);
        relativeTolerancePanel.add(relativeToleranceField, BorderLayout.EAST);
        relativeTolerancePanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        inputPanel.add(relativeTolerancePanel);

        // close button
        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        buttonPanel.add(closeButton);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // A fixed size of 500 × 180 is used instead of pack(), so the three 30-pixel rows and the
        // button row fit inside that frame.
        setSize(500, 180);
        setLocationRelativeTo(nailFieldPanel.getNailTab().getNailShearProfileWizard());
        // The dialog is modal, so this call blocks until the dialog is disposed.
        setVisible(true);
    }
}
