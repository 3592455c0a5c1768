package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;

/**
 * The command line: a bare file argument opens that project once the main window shows.
 */
class LaunchArgumentTest {

    @Test
    void fileArgumentOpensThatProject(@TempDir Path folder) throws Exception {
        // The example is copied to a temporary folder, so it stays unchanged and the recent list
        // gets a path from this run.
        final File file = Files.copy(Path.of("examples", "embankment.t6p"), folder.resolve("site.t6p")).toFile();

        // main runs on a daemon thread, so a start that never returns cannot keep the test JVM
        // alive.
        final Thread start = new Thread(() -> Launcher.main(new String[] { file.getPath() }));
        start.setDaemon(true);
        start.start();
        // Both conditions are needed: the project opens only once the main window exists.
        ProgramFixture.waitFor(() -> MainFrame.isMainFrameInitialized() && !ProjectUtils.getProject().isNull());

        ProgramFixture.onEdt(() -> {
            final Project project = ProjectUtils.getProject();
            assertEquals(file.getAbsoluteFile(), project.getFile());
            assertTrue(project.getStageCount() > 0);
            assertFalse(project.isModified());
            assertTrue(MainFrame.getMainFrame().getStagingPanel().isShowing());
            // The opened file heads the recent projects.
            assertEquals(file.getAbsoluteFile(), Config.getConfig().getRecentProjectFile(Config.getConfig().getRecentProjectFileCount() - 1));
        });
    }
}
