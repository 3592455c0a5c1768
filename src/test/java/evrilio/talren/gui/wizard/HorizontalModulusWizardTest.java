package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.gui.MainFrame;

/**
 * The horizontal modulus wizard of a soil layer, opened from its "..." button in the soil layer
 * panel (shown once the nail parameters are forced): the modulus from a pressuremeter (PMT) or a
 * cone (CPT) test is transferred into the layer, as an edit that can be undone.
 */
class HorizontalModulusWizardTest {

    /**
     * PMT: EM 10000 kPa, alpha 0.5, B 1.2 m against the reference width 0.6 m: rho = 2, I = 5.3,
     * Ks.B = 18 EM rho / (4 I^alpha + 3 alpha rho) = 360000 / (4 x 2.30217 + 3) = 29487.19 kPa.
     */
    @Test
    void pressuremeterModulusTransferredToTheLayer() throws Exception {
        final MainFrame mainFrame = startProgram();
        final SoilLayer layer = openWizardOnNewLayer(mainFrame);
        final HorizontalModulusWizard wizard = waitForWindow(HorizontalModulusWizard.class);
        onEdt(() -> {
            final List<JSpinner> spinners = findAll(wizard, JSpinner.class);
            // The PMT tab's spinners in order are EM, alpha and B.
            spinners.get(0).setValue(10000.0);
            spinners.get(1).setValue(0.5);
            spinners.get(2).setValue(1.2);
            find(wizard, JButton.class, Resource.getLabel("transferer")).doClick();
        });

        assertFalse(wizard.isShowing());
        // The modulus works out to 29487.188..., so the check against 29487.19 at 1E-9 means the
        // transferred value is rounded.
        assertEquals(29487.19, layer.getHorizontalModulus(), 1E-9);
        onEdt(() -> mainFrame.getUndoManager().undo());
        // The transfer is one edit, and undoing it brings back the new layer's 0.
        assertEquals(0.0, layer.getHorizontalModulus());
    }

    /** CPT (the second tab): the cone resistance times the beta factor of the soil type. */
    @Test
    void coneModulusOfTheSelectedTabTransferred() throws Exception {
        final SoilLayer layer = openWizardOnNewLayer(startProgram());
        final HorizontalModulusWizard wizard = waitForWindow(HorizontalModulusWizard.class);
        onEdt(() -> {
            final List<JSpinner> spinners = findAll(wizard, JSpinner.class);
            spinners.get(0).setValue(10000.0); // PMT, not transferred
            // findAll returns the spinners of every tab, so the indexes run on across tabs: 0 to 2
            // are PMT and 3 is the cone resistance. Only the selected tab's value is transferred.
            find(wizard, JTabbedPane.class, null).setSelectedIndex(1);
            spinners.get(3).setValue(4000.0);
            find(wizard, JComboBox.class, null).setSelectedItem(NailSoilInteractionSoilType.CLAYEY_SOILS);
            find(wizard, JButton.class, Resource.getLabel("transferer")).doClick();
        });

        // 6 is the beta the wizard uses for clayey soils, so 6 x 4000 = 24000.
        assertEquals(6.0 * 4000.0, layer.getHorizontalModulus(), 1E-9);
    }

    /**
     * A new project with one layer, shown by the soil layer node of the tree; the nail parameters
     * are forced and the wizard button is clicked (the wizard is modal: it is left open).
     */
    private static SoilLayer openWizardOnNewLayer(final MainFrame mainFrame) throws Exception {
        final SoilLayer[] layer = new SoilLayer[1];
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.newProject();
            final Project project = ProjectUtils.getProject();
            layer[0] = new StandardSoilLayer(project, "Clay");
            project.addSoilLayer(layer[0]);
            mainFrame.getStagingPanel().selectSoilLayerNode();
            // Forcing the nail parameters shows the wizard button, which is looked up after onEdt
            // returns.
            buttonWithTip(mainFrame, "forcer_parametres_clous_tip").doClick();
        });
        final AbstractButton wizardButton = buttonWithTip(mainFrame, "module_horizontal_assistant_tip");
        // The click is queued because the modal wizard would block, and the caller waits for its
        // window.
        SwingUtilities.invokeLater(wizardButton::doClick);
        return layer[0];
    }

    private static AbstractButton buttonWithTip(final MainFrame mainFrame, final String key) {
        // The button is matched by its tooltip among showing buttons only, and the first match is
        // taken.
        return findAll(mainFrame, AbstractButton.class).stream()
                .filter(button -> button.isShowing() && Resource.getLabel(key).equals(button.getToolTipText()))
                .findFirst().orElseThrow();
    }
}
