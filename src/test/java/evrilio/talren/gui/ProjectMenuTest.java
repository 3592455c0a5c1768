package evrilio.talren.gui;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.tool.PolygonActivationTool;
import evrilio.talren.gui.tool.SoilLayerAffectationTool;
import evrilio.talren.gui.tool.StageSoilLayerAffectationTool;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;
import evrilio.talren.gui.wizard.HistoryWizard;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * The project menu of the main window on the example project: undo and redo, the history, the summary tables, the
 * reversal of the cross-section and the advanced parameters.
 */
class ProjectMenuTest {

    private static MainFrame mainFrame;

    @BeforeAll
    static void startProgram() throws Exception {
        mainFrame = ProgramFixture.startProgram();
    }

    @BeforeEach
    void openExample() throws Exception {
        // The current project is marked unmodified first, so that each test starts from the
        // example as saved, whatever the previous test changed.
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples", "embankment.t6p"));
            mainFrame.getStagingPanel().selectGeometryNode();
        });
    }

    @Test
    void undoAndRedoOfAnEditFollowTheSavedState() throws Exception {
        typePoint("30;20");
        // The example has 7 points; the typed one is the eighth.
        assertEquals(8, ProjectUtils.getProject().getPointCount());
        assertTrue(ProjectUtils.getProject().isModified());

        // Undone back to the state it was opened in, the project is no longer modified.
        onEdt(() -> mainFrame.getMenuPanel().undoAction());
        assertEquals(7, ProjectUtils.getProject().getPointCount());
        assertFalse(ProjectUtils.getProject().isModified());
        // After the undo, the redo item is enabled; after the redo, with nothing left to redo, it
        // is disabled.
        assertTrue(menuItem("refaire").isEnabled());

        onEdt(() -> mainFrame.getMenuPanel().redoAction());
        assertEquals(8, ProjectUtils.getProject().getPointCount());
        assertTrue(ProjectUtils.getProject().isModified());
        assertFalse(menuItem("refaire").isEnabled());
    }

    @Test
    void historyLineChosenBringsProjectBackToThatState() throws Exception {
        typePoint("30;20");
        typePoint("35;20");
        assertEquals(9, ProjectUtils.getProject().getPointCount());

        // Clicked later, because the history window would hold an invokeAndWait until closed.
        SwingUtilities.invokeLater(() -> menuItem("voir_historique").doClick());
        final HistoryWizard history = waitForWindow(HistoryWizard.class);
        onEdt(() -> {
            @SuppressWarnings("unchecked")
            final JList<Object> list = find(history, JList.class, null);
            // The project as opened, then one line per edit, the last one chosen.
            assertEquals(mainFrame.getUndoManager().getEditCount() + 1, list.getModel().getSize());
            assertEquals(list.getModel().getSize() - 1, list.getSelectedIndex());
            list.setSelectedIndex(0);
            assertEquals(7, ProjectUtils.getProject().getPointCount());
            list.setSelectedIndex(list.getModel().getSize() - 1);
            assertEquals(9, ProjectUtils.getProject().getPointCount());
            find(history, JButton.class, Resource.getLabel("fermer")).doClick();
        });
    }

    @Test
    void redoneSplitGetsBackTheSoilLayerGivenToItsPiece() throws Exception {
        final Project project = ProjectUtils.getProject();
        final SoilLayer clay = project.getSoilLayer(0);
        // The embankment split by a segment from the top of its face to its toe.
        typePoint("4");
        // Typing two point numbers joins points 4 and 6 with a segment, which splits the
        // embankment in two.
        typePoint("6");
        final int polygonCount = project.getPolygonCount();
        assertNotSame(polygonAt(project, 27, 8.5), polygonAt(project, 35, 6));
        // The soil tool gives the clay to the upper piece.
        onEdt(() -> {
            mainFrame.getStagingPanel().selectSoilLayerNode();
            mainFrame.getMenuPanel().setSelectedTool(SoilLayerAffectationTool.class);
        });
        // The tool takes no click just after being chosen.
        Thread.sleep(500);
        ProgramFixture.clickDrawing(27, 8.5, 1);
        // The pop-up menu is shown by the click and is used on the event thread.
        onEdt(() -> choosePopupItem(clay.getName()));
        assertSame(clay, project.getAffectedSoilLayerForPolygon(polygonAt(project, 27, 8.5)));

        // Undone back past the segment, then redone.
        onEdt(() -> mainFrame.getMenuPanel().undoAction());
        onEdt(() -> mainFrame.getMenuPanel().undoAction());
        assertEquals(polygonCount - 1, project.getPolygonCount());
        onEdt(() -> mainFrame.getMenuPanel().redoAction());
        onEdt(() -> mainFrame.getMenuPanel().redoAction());
        assertEquals(polygonCount, project.getPolygonCount());
        assertSame(clay, project.getAffectedSoilLayerForPolygon(polygonAt(project, 27, 8.5)));
    }

    @Test
    void redoneSplitGetsBackTheStageSoilLayerAndActivationOfItsPieces() throws Exception {
        final Project project = ProjectUtils.getProject();
        final Stage stage = project.getStage(0);
        final SoilLayer clay = project.getSoilLayer(0);
        // The embankment split by a segment from the top of its face to its toe.
        typePoint("4");
        typePoint("6");
        // In the stage, the upper piece given the clay, the lower one deactivated.
        onEdt(() -> {
            mainFrame.getStagingPanel().selectStage(stage);
            mainFrame.getMenuPanel().setSelectedTool(StageSoilLayerAffectationTool.class);
        });
        ProgramFixture.clickDrawing(27, 8.5, 1);
        onEdt(() -> {
            choosePopupItem(clay.getName());
            mainFrame.getMenuPanel().setSelectedTool(PolygonActivationTool.class);
        });
        ProgramFixture.clickDrawing(35, 6, 1);
        assertSame(clay, stage.getAffectedSoilLayerForPolygon(polygonAt(project, 27, 8.5)));
        assertFalse(stage.isPolygonEnabled(polygonAt(project, 35, 6)));

        // Undone back past the segment, then redone.
        for (int i = 0; i < 3; i++)
            onEdt(() -> mainFrame.getMenuPanel().undoAction());
        assertNotSame(clay, stage.getAffectedSoilLayerForPolygon(polygonAt(project, 27, 8.5)));
        for (int i = 0; i < 3; i++)
            onEdt(() -> mainFrame.getMenuPanel().redoAction());
        assertSame(clay, stage.getAffectedSoilLayerForPolygon(polygonAt(project, 27, 8.5)));
        assertFalse(stage.isPolygonEnabled(polygonAt(project, 35, 6)));

        // Kept in the project as saved and read back.
        final Project read = XMLUtils.importFromXML(StandardProject.class, project.exportToXML("project"), new DefaultReferenceContainer());
        assertEquals(clay.getName(), read.getStage(0).getAffectedSoilLayerForPolygon(polygonAt(read, 27, 8.5)).getName());
        assertFalse(read.getStage(0).isPolygonEnabled(polygonAt(read, 35, 6)));
    }

    @Test
    void summaryTablesListObjectsAndEditOnlyInEditableMode() throws Exception {
        SwingUtilities.invokeLater(() -> menuItem("tableau_recapitulatif_geometrie").doClick());
        SummaryWizard geometry = waitForWindow(SummaryWizard.class);
        onEdt(() -> {
            final JTabbedPane tabs = find(geometry, JTabbedPane.class, null);
            assertEquals(2, tabs.getTabCount());
            // One row per point of the example.
            assertEquals(7, find(geometry, XTable.class, null).getRowCount());
            find(geometry, JButton.class, Resource.getLabel("fermer")).doClick();
        });

        SwingUtilities.invokeLater(() -> menuItem("tableau_recapitulatif_couches_sol").doClick());
        final SummaryWizard soilLayers = waitForWindow(SummaryWizard.class);
        onEdt(() -> {
            final XTable table = find(soilLayers, XTable.class, null);
            final SoilLayer first = ProjectUtils.getProject().getSoilLayer(0);
            // Column 1 holds the layer's name and column 3 its volumic weight.
            assertEquals(first.getName(), table.getValueAt(0, 1));
            // The volumic weight, read only until the editable mode is ticked.
            assertFalse(table.isCellEditable(0, 3));
            find(soilLayers, JCheckBox.class, Resource.getLabel("mode_editable")).doClick();
            assertTrue(table.isCellEditable(0, 3));
            // An edited cell writes straight to the soil layer, with no validation step.
            table.setValueAt(21.5, 0, 3);
            assertEquals(21.5, first.getVolumicWeight());
            find(soilLayers, JButton.class, Resource.getLabel("fermer")).doClick();
        });
    }

    @Test
    void reversalMirrorsTheSectionKeepingItsSoilsAndIsUndone() throws Exception {
        final Project project = ProjectUtils.getProject();
        final SoilLayer embankment = project.getAffectedSoilLayerForPolygon(project.getPolygon(1));
        onEdt(() -> menuItem("retourner_coupe_sol").doClick());

        // The reversal maps x to -x: point 1 goes from 40 to -40, point 4 from (25, 10) to (-25,
        // 10), and the range from 0..40 to -40..0.
        assertEquals(-40.0, project.getPoint(1).getX(), 1e-9);
        assertEquals(-25.0, project.getPoint(4).getX(), 1e-9);
        assertEquals(10.0, project.getPoint(4).getY(), 1e-9);
        assertEquals(-40.0, project.getXMin(), 1e-9);
        assertEquals(0.0, project.getXMax(), 1e-9);
        // The polygon over the mirrored crest keeps its soil.
        final Polygon mirrored = polygonHolding(project, project.getSegment(3));
        assertSame(embankment, project.getAffectedSoilLayerForPolygon(mirrored));

        onEdt(() -> mainFrame.getMenuPanel().undoAction());
        assertEquals(40.0, project.getPoint(1).getX(), 1e-9);
        assertEquals(0.0, project.getXMin(), 1e-9);
        assertSame(embankment, project.getAffectedSoilLayerForPolygon(polygonHolding(project, project.getSegment(3))));
    }

    @Test
    void advancedParametersAndDefaultScaleEditTheProject() throws Exception {
        final Project project = ProjectUtils.getProject();
        final boolean grid = project.isGridEnabled();
        // Clicked later, because the wizard would hold an invokeAndWait until closed; the scale
        // dialog below is opened the same way.
        SwingUtilities.invokeLater(() -> menuItem("parametres_avances").doClick());
        final AdvancedParametersWizard wizard = waitForWindow(AdvancedParametersWizard.class);
        onEdt(() -> find(wizard, JCheckBox.class, Resource.getLabel("affichage_grille")).doClick());
        assertEquals(!grid, project.isGridEnabled());

        SwingUtilities.invokeLater(() -> find(wizard, JButton.class, Resource.getLabel("definir")).doClick());
        final ScaleParameterDialog scale = waitForWindow(ScaleParameterDialog.class);
        onEdt(() -> {
            // The manual scale tab, and one of its scales.
            find(scale, JTabbedPane.class, null).setSelectedIndex(2);
            find(scale, JButton.class, "1:500").doClick();
            find(scale, JButton.class, Resource.getLabel("fermer")).doClick();
        });
        assertEquals(ScaleChoiceType.MANUAL_SCALE, project.getScaleChoiceType());
        assertEquals(500.0, project.getManualScale());
        onEdt(() -> find(wizard, JButton.class, Resource.getLabel("fermer")).doClick());
    }

    /** Types the coordinates in the text field of the drawing and validates them. */
    private static void typePoint(final String text) throws Exception {
        onEdt(() -> {
            find(mainFrame.getGraphicalPanel(), JTextField.class, null).setText(text);
            findByToolTip(mainFrame.getGraphicalPanel(), Resource.getLabel("validation_bouton")).doClick();
        });
    }

    /** The item of the project menu whose text starts with the label. */
    private static JMenuItem menuItem(final String key) {
        // Pop-up menu 1 is taken to be the project menu.
        for (final JMenuItem item : ProgramFixture.findAll(mainFrame.getMenuPanel().getPopupMenus()[1], JMenuItem.class))
            if (item.getText().replace("<html>", "").startsWith(Resource.getLabel(key)))
                return item;
        throw new AssertionError("no item " + key);
    }

    /** Clicks the item of the given text in the pop-up menu shown (on the event thread). */
    private static void choosePopupItem(final String text) {
        // Every showing window holding an item with that text gets it clicked.
        for (final Window window : Window.getWindows())
            if (window.isShowing() && find(window, JMenuItem.class, text) != null)
                find(window, JMenuItem.class, text).doClick();
    }

    private static Polygon polygonAt(final Project project, final double x, final double y) {
        // The first polygon containing the point is returned; throws if none contains it.
        for (final Polygon polygon : project.getPolygons())
            if (polygon.getPolygonArea().contains(x, y))
                return polygon;
        throw new AssertionError("no polygon");
    }

    private static Polygon polygonHolding(final Project project, final evrilio.talren.business.Segment segment) {
        // Throws if no polygon has the segment among its segments.
        for (final Polygon polygon : project.getPolygons())
            if (polygon.getSegments().contains2(segment))
                return polygon;
        throw new AssertionError("no polygon");
    }
}
