package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.ProgramFixture.answer;
import static evrilio.talren.gui.ProgramFixture.calculateCurrentSituation;
import static evrilio.talren.gui.ProgramFixture.chooseFile;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.gui.undo.component.DoubleField;
import jxl.Sheet;
import jxl.Workbook;

/**
 * The results of a calculated situation (behind the licence), reached by the results button of
 * the calculation bar: the summary, the table of the failure surfaces (copied to the clipboard
 * and exported to an Excel file), the isovalues of the safety factor and the slices.
 */
class StabilityResultPropertyPanelTest {

    @TempDir
    static Path folder;

    /** The example project calculated and saved in a folder of its own; its results shown. */
    @BeforeAll
    static void calculateTheExample() throws Exception {
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        onEdt(() -> {
            mainFrame.openProject(new File("examples/embankment.t6p"));
            mainFrame.getStagingPanel().selectSituation(situation());
        });
        calculateCurrentSituation(folder.resolve("embankment.t6p").toFile());
        onEdt(() -> button("accede_resultats").doClick());
        assertTrue(mainFrame.getPropertyPanel() instanceof StabilityResultPropertyPanel);
    }

    /** One row per failure surface, the critical one among them. */
    @Test
    void failureSurfacesTable() throws Exception {
        onEdt(() -> {
            button("resultat_par_surface_tip").doClick();
            final JTable table = find(find(panel(), SurfaceResultPanel.class, null), XTable.class, null);
            final StabilityResultManager results = situation().getStabilityResultManager();
            assertEquals(results.getFailureSurfaceCount(), table.getRowCount());
            final int critical = results.getFailureSurfaces().indexOf2(results.getCriticalFailureSurface());
            assertEquals(((FailureCircle) results.getCriticalFailureSurface()).getRadius(), (Double) table.getValueAt(critical, 3), 1E-9);
        });
    }

    /** Copied as tab-separated lines, one per surface, its number first. */
    @Test
    void failureSurfacesCopiedToTheClipboard() throws Exception {
        onEdt(() -> button("resultat_par_surface_tip").doClick());
        SwingUtilities.invokeLater(button("exporter_presse_papiers")::doClick);
        answer(JOptionPane.OK_OPTION);

        final String[] lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
        final StabilityResultManager results = situation().getStabilityResultManager();
        assertEquals(results.getFailureSurfaceCount(), lines.length);
        final String[] last = lines[lines.length - 1].split("\t");
        assertEquals(String.valueOf(results.getFailureSurface(lines.length - 1).getSurfaceNumber()), last[0]);
        assertEquals(((FailureCircle) results.getFailureSurface(lines.length - 1)).getRadius(), Double.parseDouble(last[3]));
    }

    /** Exported to a file chosen by the user: the project's lines, the headings, then one row per surface. */
    @Test
    void failureSurfacesExportedToExcel() throws Exception {
        onEdt(() -> button("resultat_par_surface_tip").doClick());
        SwingUtilities.invokeLater(button("exporter_excel")::doClick);
        chooseFile(folder.resolve("surfaces").toFile());
        answer(JOptionPane.OK_OPTION);

        final Workbook workbook = Workbook.getWorkbook(folder.resolve("surfaces.xls").toFile());
        final Sheet sheet = workbook.getSheet(0);
        final StabilityResultManager results = situation().getStabilityResultManager();
        final int first = sheet.findCell(Resource.getLabel("x0_2")).getRow() + 1;
        assertEquals(results.getFailureSurfaceCount(), sheet.getRows() - first);
        assertEquals(String.valueOf(results.getFailureSurface(0).getSurfaceNumber()), sheet.getCell(0, first).getContents());
        workbook.close();
    }

    /** Every surface drawn but those above the upper bound of F: their count is shown. */
    @Test
    void failureSurfacesDrawnUpToTheBound() throws Exception {
        onEdt(() -> {
            button("affichage_configuration").doClick();
            checkBox("afficher_toutes_surfaces").doClick();
            checkBox("f_max2").doClick();
            final DoubleField bound = findAll(panel(), DoubleField.class).get(1);
            bound.setText("1.5");
            bound.postActionEvent();
        });
        final StabilityResultManager results = situation().getStabilityResultManager();
        final long drawn = results.getFailureSurfaces().stream().filter(surface -> surface.getTotalF() <= 1.5).count();
        assertTrue(drawn > 1 && drawn < results.getFailureSurfaceCount());
        assertEquals(drawn, results.getFailureSurfaceCountToShow());
        final String count = Resource.getLabel("nombre_surfaces_affichees") + " : " + drawn + " / " + results.getFailureSurfaceCount();
        assertTrue(findAll(panel(), JLabel.class).stream().anyMatch(label -> count.equals(label.getText())));
        onEdt(() -> checkBox("afficher_toutes_surfaces").doClick());
    }

    /** The isovalues of the safety factor over the centres (compiled with the results) are shown on request. */
    @Test
    void isovaluesShown() throws Exception {
        onEdt(() -> button("affichage_configuration").doClick());
        final AbstractButton checkBox = findAll(panel(), AbstractButton.class).stream()
                .filter(button -> Resource.getLabel("afficher_isovaleurs").equals(button.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeLater(checkBox::doClick);
        waitFor(() -> situation().getStabilityResultManager().isIsovalueVisible());
        assertTrue(checkBox.isSelected());
        assertTrue(!situation().getStabilityResultManager().getIsovalueTriangles().isEmpty());
    }

    /** The slices of the critical surface, read from the results when asked for. */
    @Test
    void slicesOfTheCriticalSurface() throws Exception {
        onEdt(() -> {
            button("resultat_par_tranche_tip").doClick();
            final XTable table = find(find(panel(), SliceResultPanel.class, null), XTable.class, null);
            assertEquals(situation().getSliceCount(), table.getRowCount());
        });
    }

    /** The earth pressure panel of the calculated situation, its results loaded: its default tool is one of its tools. */
    @Test
    void earthPressurePanelDefaultToolAmongItsTools() throws Exception {
        onEdt(() -> {
            assertTrue(situation().resultFilesExist() && situation().areResultFilesLoaded());
            final EarthPressurePropertyPanel earthPressurePanel = new EarthPressurePropertyPanel(situation());
            final ToolSet toolSet = ((SituationNode) MainFrame.getMainFrame().getStagingPanel().getSelectedNode()).getToolSet();
            final Class<?> defaultTool = toolSet.getDefaultToolClass(earthPressurePanel);
            assertTrue(Arrays.stream(toolSet.getTools(earthPressurePanel)).anyMatch(tool -> tool.getClass() == defaultTool));
        });
    }

    private static AbstractButton checkBox(final String key) {
        return findAll(panel(), AbstractButton.class).stream()
                .filter(button -> Resource.getLabel(key).equals(button.getText())).findFirst().orElseThrow();
    }

    private static StabilityResultPropertyPanel panel() {
        return (StabilityResultPropertyPanel) MainFrame.getMainFrame().getPropertyPanel();
    }

    /** The showing button of the main window with the tooltip of the given key. */
    private static AbstractButton button(final String key) {
        return findAll(MainFrame.getMainFrame(), AbstractButton.class).stream()
                .filter(button -> button.isShowing() && Resource.getLabel(key).equals(button.getToolTipText()))
                .findFirst().orElseThrow();
    }

    private static Situation situation() {
        return ProjectUtils.getProject().getStage(0).getSituation(0);
    }
}
