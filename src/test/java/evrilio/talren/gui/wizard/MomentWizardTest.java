package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.NailFieldPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.NailAdditionEdit;

/**
 * The plastification moment wizard, opened from the "..." button of a nail whose shear is
 * calculated: the moment of the section of the selected tab, as shown (two decimals of its
 * mantissa), is sent to the nail in the project's units.
 */
class MomentWizardTest {

    /** Circular section: 500 MPa, d = 3.2 cm: M = sigma d^3 / 6 / 1000 = 2.7307 kN.m, shown 2,73E00. */
    @Test
    void circularSectionMomentSentToTheNail() throws Exception {
        final RealNail nail = openWizardOnNewNail(UnitSystem.KN);
        final MomentWizard wizard = waitForWindow(MomentWizard.class);
        onEdt(() -> {
            final List<JSpinner> spinners = findAll(wizard, JSpinner.class);
            // Tab 1 is the circular section. findAll returns the spinners of every tab, so its
            // stress and diameter are spinners 3 and 4.
            find(wizard, JTabbedPane.class, null).setSelectedIndex(1);
            spinners.get(3).setValue(500.0);
            spinners.get(4).setValue(3.2);
            find(wizard, JButton.class, Resource.getLabel("transferer")).doClick();
        });

        // Transferring closes the wizard.
        assertFalse(wizard.isShowing());
        // 2.7307 is sent as shown, 2.73: the two decimals of the mantissa, not the full value.
        assertEquals(2.73, nail.getPlasticizationMoment(), 1E-12);
    }

    /**
     * Tubular section in a project in MN: 355 MPa, 10 and 8 cm: M = 355 (1000 - 512) / 6 / 1000
     * = 28.873 kN.m, shown 2,89E01, sent as 0.0289 MN.m.
     */
    @Test
    void tubularSectionMomentSentInTheUnitsOfTheProject() throws Exception {
        final RealNail nail = openWizardOnNewNail(UnitSystem.MN);
        final MomentWizard wizard = waitForWindow(MomentWizard.class);
        onEdt(() -> {
            final List<JSpinner> spinners = findAll(wizard, JSpinner.class);
            // Tab 2 is the tubular section, and spinners 5 to 7 are its stress and its two sizes,
            // 10 and 8 cm (10^3 - 8^3 = 488).
            find(wizard, JTabbedPane.class, null).setSelectedIndex(2);
            spinners.get(5).setValue(355.0);
            spinners.get(6).setValue(10.0);
            spinners.get(7).setValue(8.0);
            find(wizard, JButton.class, Resource.getLabel("transferer")).doClick();
        });

        // 28.873 is shown as 2.89E01, and the shown 28.9 kN.m is converted, giving exactly 0.0289
        // MN.m.
        assertEquals(0.0289, nail.getPlasticizationMoment(), 1E-12);
    }

    /**
     * A new project in the given units with a nail of calculated shear, shown in the reinforcement
     * panel; its moment wizard button is clicked (the wizard is modal: it is left open).
     */
    private static RealNail openWizardOnNewNail(final UnitSystem unitSystem) throws Exception {
        final MainFrame mainFrame = startProgram();
        final RealNail[] nail = new RealNail[1];
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.newProject();
            // The units are set before the wizard opens, since the sent moment follows the
            // project's units.
            ProjectUtils.getProject().setUnitSystem(unitSystem);
            nail[0] = new RealNail(ProjectUtils.getProject(), NailUtils.generateNextNailName());
            nail[0].setPoint(new Point2D.Double(20, 7));
            nail[0].setLength(5);
            // With this rule the nail's panel shows the moment wizard button.
            nail[0].setCalculationRule(NailCalculationRule.TNUL_CCAL);
            mainFrame.getUndoManager().addEdit(new NailAdditionEdit(nail[0]).doo());
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(nail[0])));
        });
        final NailFieldPanel panel = findAll(mainFrame, NailFieldPanel.class).stream()
                .filter(NailFieldPanel::isShowing).findFirst().orElseThrow();
        // The button is a private field declared in NailFieldPanel itself, read by reflection. The
        // click is queued because the wizard is modal.
        final Field button = NailFieldPanel.class.getDeclaredField("momentWizardButton");
        button.setAccessible(true);
        SwingUtilities.invokeLater(((JButton) button.get(panel))::doClick);
        return nail[0];
    }
}
