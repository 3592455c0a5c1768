package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.ProgramFixture.answer;
import static evrilio.talren.gui.ProgramFixture.calculateCurrentSituation;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Situation;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.NailAdditionEdit;

/**
 * The export of the reinforcement stresses of a calculated situation (behind the licence), from
 * the export tab of its results by reinforcement: every stress of every failure surface the nail
 * crosses, read first where needed, copied to the clipboard, one line each with the number of its
 * surface.
 */
class ReinforcementResultPanelTest {

    /**
     * Calculates the embankment example with one added nail, then compares the copied lines with
     * the stresses held by the calculated situation.
     */
    @Test
    void stressesOfAllSurfacesCopiedToTheClipboard(@TempDir final Path folder) throws Exception {
        // The export lies behind the licence, so it is set before the program starts.
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        onEdt(() -> {
            mainFrame.openProject(new File("examples/embankment.t6p"));
            final RealNail nail = new RealNail(ProjectUtils.getProject(), NailUtils.generateNextNailName());
            // on the face, drilled into the embankment (rightwards and down)
            nail.setPoint(new Point2D.Double(20, 7));
            nail.setAngle(170);
            nail.setLength(8);
            // The nail's Tr is given as already calculated, with the value on the next line.
            nail.setTrPrecalculated(true);
            nail.setTr(200);
            // Added through the undo manager, as an edit from the drawing would be.
            mainFrame.getUndoManager().addEdit(new NailAdditionEdit(nail).doo());
            mainFrame.getStagingPanel().selectSituation(situation());
        });
        // Calculated and saved in the temporary folder, not over the example.
        calculateCurrentSituation(folder.resolve("embankment.t6p").toFile());
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Anything other than "before" read back can only come from the export. If nothing is
        // copied, "before" has no tab, so reading its second cell fails the test.
        clipboard.setContents(new StringSelection("before"), null);
        onEdt(() -> {
            findByToolTip(mainFrame, Resource.getLabel("accede_resultats")).doClick();
            findByToolTip(mainFrame, Resource.getLabel("resultat_par_renforcement_tip")).doClick();
            final JTabbedPane tabs = findAll(find(ReinforcementResultPanel.class), JTabbedPane.class).get(0);
            // The export tab is the last tab.
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
        });
        // The click shows a message box and waits on it, so it is queued rather than run inside
        // onEdt; answer presses OK on that box.
        SwingUtilities.invokeLater(findByToolTip(find(ExportTabPanel.class), Resource.getLabel("exporter_presse_papiers_tout"))::doClick);
        answer(JOptionPane.OK_OPTION);

        final String copied = (String) clipboard.getData(DataFlavor.stringFlavor);
        final StringBuilder expected = new StringBuilder();
        for (final FailureSurface surface : situation().getStabilityResultManager().getFailureSurfaces())
            for (final ReinforcementStress<?> stress : surface.getReinforcementStresses())
                expected.append(expected.length() == 0 ? "" : "\n").append(surface.getSurfaceNumber()).append('\t')
                        .append(stress.getReinforcement().getName());
        final StringBuilder read = new StringBuilder();
        // An empty clipboard yields no line. Splitting "" would give one empty line with no second
        // cell.
        for (final String line : copied.isEmpty() ? new String[0] : copied.split("\n")) {
            final String[] cells = line.split("\t");
            // Only the first two cells are compared: the surface number and the nail name.
            read.append(read.length() == 0 ? "" : "\n").append(cells[0]).append('\t').append(cells[1]);
        }
        // With no stress at all, both texts would be empty and equal. This requires the nail to
        // cross at least one surface.
        assertTrue(expected.length() > 0);
        assertEquals(expected.toString(), read.toString());
    }

    /**
     * The first component of the type anywhere in the main window.
     */
    private static <C extends java.awt.Component> C find(final Class<C> type) {
        return findAll(MainFrame.getMainFrame(), type).get(0);
    }

    private static Situation situation() {
        return ProjectUtils.getProject().getStage(0).getSituation(0);
    }
}
