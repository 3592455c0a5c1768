package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.answer;
import static evrilio.talren.gui.ProgramFixture.chooseFile;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import jxl.Sheet;
import jxl.Workbook;

/**
 * The copy and the Excel export of a summary table (the points of the example project, from the
 * project menu): tab-separated lines on the clipboard; a workbook written in the file chosen
 * (the extension added), which is overwritten only if the user agrees.
 */
class SummaryWizardExportTest {

    @Test
    void pointsCopiedThenExportedAndOverwrittenOnlyWhenAgreed(@TempDir final Path folder) throws Exception {
        final MainFrame mainFrame = startProgram();
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples/embankment.t6p"));
        });
        final Project project = ProjectUtils.getProject();
        // Queued, so that the test thread can wait for the wizard's window.
        SwingUtilities.invokeLater(() -> menuItem(mainFrame, "tableau_recapitulatif_geometrie").doClick());
        final SummaryWizard wizard = waitForWindow(SummaryWizard.class);

        SwingUtilities.invokeLater(find(wizard, JButton.class, Resource.getLabel("copier"))::doClick);
        // The copy shows a message. It is confirmed before the clipboard is read.
        answer(JOptionPane.OK_OPTION);
        // There is one line per point, with the name in the first tab-separated column.
        final String[] lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
        assertEquals(project.getPointCount(), lines.length);
        assertEquals(project.getPoint(0).getName(), lines[0].split("\t")[0]);

        final File file = folder.resolve("points.xls").toFile();
        SwingUtilities.invokeLater(find(wizard, JButton.class, Resource.getLabel("exporter"))::doClick);
        // The file is chosen without its extension; the export adds ".xls", giving the file read
        // below.
        chooseFile(new File(file.getParentFile(), "points"));
        answer(JOptionPane.OK_OPTION);
        Workbook workbook = Workbook.getWorkbook(file);
        Sheet sheet = workbook.getSheet(0);
        // The points follow the header row holding the "numero" label, so any title rows above it
        // are skipped.
        final int first = sheet.findCell(Resource.getLabel("numero")).getRow() + 1;
        assertEquals(project.getPointCount(), sheet.getRows() - first);
        final Point last = project.getPoint(project.getPointCount() - 1);
        assertEquals(last.getName(), sheet.getCell(0, sheet.getRows() - 1).getContents());
        // The workbook is closed before the same file is exported again.
        workbook.close();

        // Exported again in the same file: refused, the file is kept as it was.
        final long written = file.lastModified();
        final byte[] content = Files.readAllBytes(file.toPath());
        SwingUtilities.invokeLater(find(wizard, JButton.class, Resource.getLabel("exporter"))::doClick);
        chooseFile(file);
        // answer gives the text of the question answered. NO refuses the overwrite.
        assertEquals(Resource.getLabel("etes_vous_sur_ecraser"), answer(JOptionPane.NO_OPTION));
        // An empty task on the event thread runs after the refused export, so the file is checked
        // only once that export is over.
        onEdt(() -> { });
        assertEquals(written, file.lastModified());
        assertEquals(content.length, Files.readAllBytes(file.toPath()).length);
        onEdt(() -> find(wizard, JButton.class, Resource.getLabel("fermer")).doClick());
    }

    /** The item of the project menu whose text starts with the label. */
    private static JMenuItem menuItem(final MainFrame mainFrame, final String key) {
        // Index 1 is the project menu. The "<html>" prefix is dropped because item texts may be
        // HTML.
        for (final JMenuItem item : findAll(mainFrame.getMenuPanel().getPopupMenus()[1], JMenuItem.class))
            if (item.getText().replace("<html>", "").startsWith(Resource.getLabel(key)))
                return item;
        throw new AssertionError("no item " + key);
    }
}
