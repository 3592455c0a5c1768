package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ImportanceCategory;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SeismicityZone;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilClass;
import evrilio.talren.gui.MainFrame;

/**
 * The seismic wizards: the global one of the calculation bar (irreversible displacements by an
 * empirical law, or by Newmark's double integration of an accelerogram), and the EC8 one of a
 * seismic situation, which sends its coefficients to the situation.
 */
class SeismicityWizardTest {

    /** Ambraseys and Menu (1988): 10^0.9 (1 - 1/2)^2.53 / (1/2)^1.09 = 2.93 cm. */
    @Test
    void empiricalDisplacementFromTheAccelerations() throws Exception {
        final GlobalSeismicityWizard wizard = openGlobalWizard();
        onEdt(() -> {
            final List<JSpinner> spinners = findAll(wizard, JSpinner.class);
            // These two accelerations give the ratio 1/2 of the law above, and the order of the
            // spinners decides which is which.
            spinners.get(0).setValue(1.0);
            spinners.get(1).setValue(2.0);
            assertTrue(findAll(find(wizard, EmpiricalTabPanel.class, null), JLabel.class).stream()
                    .anyMatch(label -> label.isShowing() && GUIFactory.DECIMAL_FORMATTER_00.format(2.929).equals(label.getText())));
            find(wizard, JButton.class, Resource.getLabel("fermer")).doClick();
        });
    }

    /**
     * Newmark, accelerogram typed by hand (0, 0), (1, 2), (2, 0), (3, 0) m/s2 and a destabilizing
     * acceleration of 1: the block slides from t = 0.5 (a = 1 crossed, point added) with the
     * relative speed 0.25 at t = 1 and t = 2, and stops at t = 2.25 (point added). The speeds
     * integrated by trapezes give 0.0625 + 0.25 + 0.03125 = 0.34375 m.
     */
    @Test
    void newmarkDisplacementOfATypedAccelerogram() throws Exception {
        final GlobalSeismicityWizard wizard = openGlobalWizard();
        onEdt(() -> {
            find(wizard, JTabbedPane.class, null).setSelectedIndex(1);
            final NewmarkTabPanel newmark = find(wizard, NewmarkTabPanel.class, null);
            final JToggleButton manualButton = find(newmark, JToggleButton.class, null);
            // The first click switches to typing the accelerogram by hand, and the second click
            // below validates it.
            manualButton.doClick();
            final XTable table = find(newmark, XTable.class, null);
            final double[][] values = { { 0, 0 }, { 1, 2 }, { 2, 0 }, { 3, 0 } };
            for (final double[] value : values) {
                // Adding a line opens an editor on it. The editor is cancelled so that it does not
                // write its value over those set in the model.
                buttonWithTip(newmark, "ajouter_ligne").doClick();
                table.getCellEditor().cancelCellEditing();
                // The new line is the last row of the table.
                table.getModel().setValueAt(value[0], table.getRowCount() - 1, 0);
                table.getModel().setValueAt(value[1], table.getRowCount() - 1, 1);
            }
            manualButton.doClick(); // validate and calculate
            // This is the destabilizing acceleration of 1. It is set after the accelerogram has
            // been validated.
            findAll(newmark, JSpinner.class).get(0).setValue(1.0);

            final DynamicXTable results = find(newmark, DynamicXTable.class, null);
            // The 4 typed points plus the 2 added ones give, in time order, t = 0, 0.5, 1, 2,
            // 2.25, 3.
            assertEquals(6, results.getRowCount());
            // Row 4 is the added point where the block stops, at t = 2.25.
            assertEquals(2.25, (Double) results.getValueAt(4, 0), 1E-12);
            assertEquals(0.34375, (Double) results.getValueAt(5, 3), 1E-12);
            assertTrue(findAll(newmark, JLabel.class).stream().anyMatch(label -> Resource.getLabel("deplacement_calcule_",
                    new String[] { "%n", GUIFactory.DECIMAL_FORMATTER_0.format(34.375) }).equals(label.getText())));
            find(wizard, JButton.class, Resource.getLabel("fermer")).doClick();
        });
    }

    /**
     * EC8 wizard of a seismic situation, zone 5 (soil factor of its own column, class B: 1.2),
     * category III: an = 3 x 1.2 x 1.2 = 4.32 m/s2, kh = an / 2 / 9.81 = 0.220, kv = kh / 2 = 0.110.
     */
    @Test
    void ec8CoefficientsSentToTheSituation() throws Exception {
        final MainFrame mainFrame = startProgram();
        final Situation[] situation = new Situation[1];
        onEdt(() -> {
            // The flag is cleared, so that opening the example asks nothing about the current
            // project.
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples/embankment.t6p"));
            situation[0] = ProjectUtils.getProject().getStage(0).getSituation(0);
            mainFrame.getStagingPanel().selectSituation(situation[0]);
            // The situation is made seismic first; the EC8 wizard button is looked up after that.
            buttonWithTip(mainFrame, "seismic_tip").doClick();
        });
        final AbstractButton wizardButton = buttonWithTip(mainFrame, "assistant_seisme_ec8");
        SwingUtilities.invokeLater(wizardButton::doClick);
        final SeismicityWizard wizard = waitForWindow(SeismicityWizard.class);
        onEdt(() -> {
            final List<JComboBox> comboBoxes = findAll(wizard, JComboBox.class);
            // The combo boxes come in this order: zone, soil class, importance category.
            comboBoxes.get(0).setSelectedItem(SeismicityZone.ZONE_5);
            comboBoxes.get(1).setSelectedItem(SoilClass.CLASS_B);
            comboBoxes.get(2).setSelectedItem(ImportanceCategory.CATEGORY_3);
            find(wizard, JButton.class, Resource.getLabel("transferer")).doClick();
        });

        // 4.32 / 2 / 9.81 = 0.2202, so a tolerance of 1E-12 means the coefficient is stored as
        // 0.22, and kv as 0.11.
        assertEquals(0.22, situation[0].getAhgCoefficient(), 1E-12);
        assertEquals(0.11, situation[0].getAvgCoefficient(), 1E-12);
    }

    /** Opens the example project and the global seismic wizard from the calculation bar. */
    private static GlobalSeismicityWizard openGlobalWizard() throws Exception {
        final MainFrame mainFrame = startProgram();
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples/embankment.t6p"));
        });
        final AbstractButton button = buttonWithTip(mainFrame, "assistant_seisme");
        SwingUtilities.invokeLater(button::doClick);
        return waitForWindow(GlobalSeismicityWizard.class);
    }

    /**
     * This takes the first button with the key's tooltip, shown or not. It throws
     * NoSuchElementException if there is none.
     */
    private static AbstractButton buttonWithTip(final Container container, final String key) {
        return findAll(container, AbstractButton.class).stream()
                .filter(button -> Resource.getLabel(key).equals(button.getToolTipText()))
                .findFirst().orElseThrow();
    }
}
