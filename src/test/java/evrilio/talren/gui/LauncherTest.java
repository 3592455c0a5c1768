package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;

/**
 * The start: the program started as the README starts it (no argument) checks the licence, which
 * the stand-in of the key refuses, and opens its main window on the start page in demonstration
 * mode, with its labels.
 */
class LauncherTest {

    @Test
    void startReachesMainWindowWithStartPageInDemonstrationMode() throws Exception {
        // The window may not be showing yet when this returns, hence the wait.
        final MainFrame mainFrame = ProgramFixture.startProgram();
        ProgramFixture.waitFor(mainFrame::isShowing);
        ProgramFixture.onEdt(() -> {
            // No licence version was accepted, which is what puts the program in demonstration
            // mode.
            assertNull(Launcher.getLastGoodVersionType());
            assertTrue(ProjectUtils.getProject().isNull());
            assertTrue(mainFrame.getProjectInvestigator().isShowing());
            // A width above zero shows the start page has been laid out, not merely added.
            assertTrue(mainFrame.getProjectInvestigator().getWidth() > 0);
            assertFalse(mainFrame.getStagingPanel().isShowing());
            // With no project open, the title holds no file name; a saved project adds " - " and
            // its name.
            assertEquals("Talren v" + Launcher.VERSION, mainFrame.getTitle());
            // The labels are read: a missing one would come back as its key.
            assertNotEquals("nouveau_projet", Resource.getLabel("nouveau_projet"));
        });
        // The splash window gives way to the main window.
        ProgramFixture.waitFor(() -> Arrays.stream(Window.getWindows())
                .noneMatch(window -> window instanceof Launcher && window.isShowing()));
    }
}
