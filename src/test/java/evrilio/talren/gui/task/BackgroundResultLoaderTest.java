package evrilio.talren.gui.task;

import static evrilio.talren.gui.ProgramFixture.calculateCurrentSituation;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;

/**
 * The results of a calculated project, loaded again when it is opened (in the background) and
 * from the "load the results" item of its stage in the tree; behind the licence.
 */
class BackgroundResultLoaderTest {

    @TempDir
    static Path folder;
    private static File file;
    private static int surfaceCount;
    private static double fMin;

    /** The example project calculated and saved in a folder of its own. */
    @BeforeAll
    static void calculateTheExample() throws Exception {
        // The licence is set before the program starts; the calculation depends on it.
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        // The calculation saves to this copy, so the file under examples is left as it was.
        file = folder.resolve("embankment.t6p").toFile();
        onEdt(() -> {
            mainFrame.openProject(new File("examples/embankment.t6p"));
            mainFrame.getStagingPanel().selectSituation(situation());
        });
        calculateCurrentSituation(file);
        // These are the reference values each test compares against after reopening. Needing more
        // than one surface means the count checks more than the critical surface.
        surfaceCount = situation().getStabilityResultManager().getFailureSurfaceCount();
        fMin = situation().getStabilityResultManager().getCriticalFailureSurface().getTotalF();
        assertTrue(surfaceCount > 1);
    }

    @Test
    void resultsLoadedInTheBackgroundOnOpening() throws Exception {
        final MainFrame mainFrame = startProgram();
        onEdt(() -> mainFrame.openProject(file));
        // Without this wait the assertions would race the loader.
        waitFor(mainFrame.getBackgroundResultLoader()::hasTerminated);

        final StabilityResultManager results = situation().getStabilityResultManager();
        assertTrue(situation().areResultFilesLoaded());
        assertEquals(surfaceCount, results.getFailureSurfaceCount());
        assertEquals(fMin, results.getCriticalFailureSurface().getTotalF());
    }

    /**
     * The project opened again in the same program, its results kept only in its container (as in a
     * program started after the calculation): the dropped project has let go of the container.
     */
    @Test
    void resultsLoadedOnOpeningAgain() throws Exception {
        final MainFrame mainFrame = startProgram();
        // The trailing dot keeps serial "1" from matching the files of serial "12".
        final String serial = situation().getSerial() + ".";
        // listFiles gives null when the folder does not exist, so this expects the calculation to
        // have created it.
        for (final File result : new File(AbstractResultManager.TMP_DIRECTORY_PATH).listFiles())
            if (result.getName().startsWith(serial))
                assertTrue(result.delete());
        onEdt(() -> mainFrame.openProject(file));
        waitFor(mainFrame.getBackgroundResultLoader()::hasTerminated);
        // Opening again drops the first project. With the loose files deleted, its results can
        // come only from the file's container.
        onEdt(() -> mainFrame.openProject(file));
        waitFor(mainFrame.getBackgroundResultLoader()::hasTerminated);

        assertTrue(situation().areResultFilesLoaded());
        assertEquals(surfaceCount, situation().getStabilityResultManager().getFailureSurfaceCount());
    }

    /** Results not loaded (yet) are loaded by the item of the stage. */
    @Test
    void resultsLoadedFromTheStageOfTheTree() throws Exception {
        final MainFrame mainFrame = startProgram();
        onEdt(() -> mainFrame.openProject(file));
        waitFor(mainFrame.getBackgroundResultLoader()::hasTerminated);
        // A one-element array hands the item out of the event-thread lambda.
        final JMenuItem[] item = new JMenuItem[1];
        onEdt(() -> {
            // Clearing the surfaces makes areResultFilesLoaded false, which is checked below, so
            // the item has something to load.
            situation().getStabilityResultManager().clearFailureSurfaces();
            mainFrame.getStagingPanel().selectStage(situation().getStage());
            for (final JComponent component : mainFrame.getStagingPanel().getSelectedNode().getContextualMenuContent(0))
                if (component instanceof JMenuItem && Resource.getLabel("charger_resultats").equals(((JMenuItem) component).getText()))
                    item[0] = (JMenuItem) component;
        });
        assertFalse(situation().areResultFilesLoaded());
        assertTrue(item[0].isEnabled());
        final AtomicBoolean done = new AtomicBoolean();
        // The click goes through invokeLater, so the test thread keeps polling while the action
        // runs.
        SwingUtilities.invokeLater(() -> {
            item[0].doClick();
            done.set(true);
        });
        // The surfaces are read in the background after the flag is set; the item's action ends once
        // they are shown, and nothing of it reaches the project's folder after the test.
        waitFor(() -> done.get() && situation().getStabilityResultManager().getFailureSurfaceCount() == surfaceCount);

        assertTrue(situation().areResultFilesLoaded());
        assertEquals(fMin, situation().getStabilityResultManager().getCriticalFailureSurface().getTotalF());
    }

    /**
     * This is read anew on each call, because opening a project replaces the current one.
     */
    private static Situation situation() {
        return ProjectUtils.getProject().getStage(0).getSituation(0);
    }
}
