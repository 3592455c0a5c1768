package evrilio.talren.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.Units;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.worker.AnchorImportWorker;
import evrilio.talren.gui.worker.AnchorRqsFieldWorker;
import evrilio.talren.gui.worker.PointImportWorker;
import evrilio.talren.gui.worker.SegmentImportWorker;

/**
 * Text-file import of tables, through the wizard of the program started as the README says: each
 * line gives an object, each column a value; a line that cannot make an object is refused and
 * reported.
 */
class TXTImportWizardTest {

    @BeforeAll
    static void startProgram() throws Exception {
        // The test is skipped on a headless machine, where no window can open.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // The program is started once for all tests; each test starts from a new project (below).
        ProgramFixture.startProgram();
    }

    @BeforeEach
    void newProject() throws Exception {
        ProgramFixture.onEdt(() -> {
            // The flag is cleared, so that the new project replaces the previous one without a
            // question.
            ProjectUtils.getProject().resetModified();
            MainFrame.getMainFrame().newProject();
        });
    }

    @Test
    void textImportOfPointsAndSegmentsRefusesBadLine(@TempDir Path folder) throws Exception {
        // Spaces and tabs both separate the columns. The final newline makes no extra line, so
        // there are 3 points.
        File points = Files.writeString(folder.resolve("points.txt"), "0 0\n10\t0\n10 5\n").toFile();
        // "x" is not a point number, so the third segment can be made from no point.
        File segments = Files.writeString(folder.resolve("segments.txt"), "1 2\n2 3\n3 x\n").toFile();

        importFile(() -> new TXTImportWizard<>(new PointImportWorker(), points));
        assertEquals(3, ProjectUtils.getProject().getPointCount());
        // The third line is the point at index 2, with ordinate 5.
        assertEquals(5.0, ProjectUtils.getProject().getPoints().get(2).getY());

        // The third line names no point: it is refused, and the report says so.
        boolean reported = importFile(() -> new TXTImportWizard<>(new SegmentImportWorker(), segments));
        assertTrue(reported);
        // Of the 3 lines, only the 2 that name points give segments.
        assertEquals(2, ProjectUtils.getProject().getSegmentCount());
    }

    @Test
    void wordInNumberColumnIsReportedNotTakenForANumber(@TempDir Path folder) throws Exception {
        File points = Files.writeString(folder.resolve("points.txt"), "0 0\nabc 5\n10 5\n").toFile();

        // Reported, the row still gives its point, without the word as abscissa.
        assertTrue(importFile(() -> new TXTImportWizard<>(new PointImportWorker(), points)));
        assertEquals(3, ProjectUtils.getProject().getPointCount());
        // The abscissa is not NaN: the word is not taken as a number.
        assertFalse(Double.isNaN(ProjectUtils.getProject().getPoints().get(1).getX()));
    }

    @Test
    void anchorRqsGivenInTonnesIsStoredInKilonewtons(@TempDir Path folder) throws Exception {
        File anchors = Files.writeString(folder.resolve("anchors.txt"), "5\n").toFile();

        // The only column read as the Rqs, in tonnes: 5 t are 50 kN.
        SwingUtilities.invokeLater(() -> new TXTImportWizard<>(new AnchorImportWorker(), anchors));
        JDialog dialog = ProgramFixture.waitForWindow(AbstractImportWizard.class);
        ProgramFixture.onEdt(() -> {
            // Every combo offering the Rqs field gets it, then every combo offering the tonne gets
            // that.
            for (JComboBox<?> comboBox : ProgramFixture.findAll(dialog, JComboBox.class))
                for (int i = 0; i < comboBox.getItemCount(); i++)
                    if (comboBox.getItemAt(i) instanceof AnchorRqsFieldWorker)
                        comboBox.setSelectedIndex(i);
            for (JComboBox<?> comboBox : ProgramFixture.findAll(dialog, JComboBox.class))
                for (int i = 0; i < comboBox.getItemCount(); i++)
                    if (comboBox.getItemAt(i) == Units.TONNE)
                        comboBox.setSelectedIndex(i);
            ProgramFixture.find(dialog, JButton.class, Resource.getLabel("importer")).doClick();
        });
        // The wizard is disposed once the import is done; the empty task then lets the event
        // thread finish.
        ProgramFixture.waitFor(() -> !dialog.isDisplayable());
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(1, ProjectUtils.getProject().getReinforcementCount());
        // 5 t are stored as 50 kN, so here 1 t counts for 10 kN.
        assertEquals(50.0, ((RealAnchor) ProjectUtils.getProject().getReinforcement(0)).getRqs(), 1e-9);
    }

    /**
     * Opens a wizard, imports every line, and closes the report if one is shown.
     *
     * @return true if the import reported a problem
     */
    private static boolean importFile(Runnable wizard) throws Exception {
        // The wizard is modal: it is opened from the event thread, and driven from here.
        SwingUtilities.invokeLater(wizard);
        JDialog dialog = ProgramFixture.waitForWindow(AbstractImportWizard.class);
        SwingUtilities.invokeLater(() -> ProgramFixture.find(dialog, JButton.class, Resource.getLabel("importer")).doClick());
        boolean[] reported = new boolean[1];
        // A report is a dialog holding an option pane. It is disposed so that it does not block
        // the import, and the wait ends only once the wizard is gone.
        ProgramFixture.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && ProgramFixture.find((JDialog) window, JOptionPane.class, null) != null) {
                    reported[0] = true;
                    // Disposed on the event thread, since this check runs on the test thread.
                    SwingUtilities.invokeLater(window::dispose);
                }
            }
            return !dialog.isDisplayable();
        });
        // Lets the event thread finish the import.
        SwingUtilities.invokeAndWait(() -> { });
        return reported[0];
    }
}
