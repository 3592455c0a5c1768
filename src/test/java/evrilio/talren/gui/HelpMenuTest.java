package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLabel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.gui.wizard.LicenseWizard;

/**
 * The Help menu in demonstration mode: the About box, the licence information and the licence
 * manager tool (its stand-in in LMTS/ of the working directory).
 */
class HelpMenuTest {

    private static MainFrame mainFrame;

    @BeforeAll
    static void startProgram() throws Exception {
        mainFrame = ProgramFixture.startProgram();
    }

    @Test
    void aboutBoxTellsTheDemonstrationVersion() throws Exception {
        // The click is queued and not waited for, so the test thread is free to wait for the
        // window it opens.
        SwingUtilities.invokeLater(() -> helpMenuItem(Resource.getLabel("a_propos_talren")).doClick(0));
        final AboutDialog about = ProgramFixture.waitForWindow(AboutDialog.class);
        assertEquals(Resource.getLabel("a_propos_de") + " Talren (" + Resource.getLabel("demonstration") + ") v" + Launcher.VERSION,
                about.getTitle());
        ProgramFixture.onEdt(about::dispose);
    }

    @Test
    void licenceInformationIsEmptyWithoutKeyAndTheLicenceManagerRuns() throws Exception {
        SwingUtilities.invokeLater(() -> helpMenuItem(Resource.getLabel("infos_licence") + "...").doClick(0));
        final LicenseWizard licenseWizard = ProgramFixture.waitForWindow(LicenseWizard.class);
        // An empty task on the event thread returns only once the events queued before it have
        // run.
        ProgramFixture.onEdt(() -> { });
        assertEquals("", ProgramFixture.find(licenseWizard, JXLabel.class, null).getText());
        ProgramFixture.onEdt(licenseWizard::dispose);

        // The tool is run and waited for on the event thread; a tool that cannot be started
        // opens an error window instead.
        SwingUtilities.invokeLater(() -> helpMenuItem(Resource.getLabel("mettre_a_jour_licence") + "...").doClick(0));
        // The licence manager runs on the event thread, so this returns after the tool has ended
        // or its error window has opened.
        ProgramFixture.onEdt(() -> { });
        for (final Window window : Window.getWindows())
            assertFalse(window.isShowing() && window instanceof Dialog
                    && Resource.getLabel("erreur").equals(((Dialog) window).getTitle()), "error window");
    }

    private static JMenuItem helpMenuItem(final String text) {
        // The third popup menu is the Help menu.
        return ProgramFixture.find(mainFrame.getMenuPanel().getPopupMenus()[2], JMenuItem.class, text);
    }
}
