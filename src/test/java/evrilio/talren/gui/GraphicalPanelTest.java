package evrilio.talren.gui;

import static evrilio.talren.gui.ProgramFixture.clickDrawing;
import static evrilio.talren.gui.ProgramFixture.dragDrawing;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.tool.CompleteSelectionTool;

/**
 * The drawing of the main window: geometry typed in its text field, the zoom, and its copy to the clipboard.
 */
class GraphicalPanelTest {

    /**
     * One program window serves every test of the class, so each test first opens a new project or
     * the example and relies on nothing left by another test.
     */
    private static MainFrame mainFrame;

    @BeforeAll
    static void startProgram() throws Exception {
        mainFrame = ProgramFixture.startProgram();
    }

    @Test
    void typedCoordinatesAndNamesMakeTheGeometry() throws Exception {
        newProject();
        // The view of a project with nothing drawn yet is a view all the same.
        assertTrue(Double.isFinite(mainFrame.getGraphicalPanel().getAffineTransform().getScaleX()));
        // Both a semicolon and a space separate the coordinates; the second point is joined to the
        // first, giving one segment.
        type("0;0");
        type("10 0");
        final Project project = ProjectUtils.getProject();
        assertEquals(2, project.getPointCount());
        assertEquals(1, project.getSegmentCount());

        // A point typed on a segment cuts it in two, and is joined to the point selected before.
        type("5,5/0");
        assertEquals(3, project.getPointCount());
        assertEquals(2, project.getSegmentCount());
        assertEquals(5.5, project.getPoint(2).getX());
        // Adds the fourth point; the name typed next adds no point, only the fourth segment.
        type("5,5/4");
        // A name selects its point, joined to the point selected before.
        type("1");
        assertEquals(4, project.getPointCount());
        assertEquals(4, project.getSegmentCount());
        // The name "1" belongs to the first point, index 0.
        assertSame(project.getPoint(0), mainFrame.getGraphicalPanel().getSelectedPaintable());
    }

    @Test
    void typedTextNamingNoPointIsShownRefused() throws Exception {
        newProject();
        type("1;1");
        type("two;three");
        final JTextField field = field();
        assertEquals(1, ProjectUtils.getProject().getPointCount());
        // Only a background other than white and cyan is required, so any refusal colour passes.
        assertNotEquals(Color.WHITE, field.getBackground());
        assertNotEquals(Color.CYAN, field.getBackground());
        assertEquals(Resource.getLabel("saisie_manuelle_erreur"), field.getToolTipText());
        // A number that names no point is no coordinate either.
        type("12");
        assertEquals(1, ProjectUtils.getProject().getPointCount());
        assertEquals(Resource.getLabel("saisie_manuelle_erreur"), field.getToolTipText());
    }

    @Test
    void zoomButtonsWindowAndSelectionAndLock() throws Exception {
        openExample();
        final GraphicalPanel panel = mainFrame.getGraphicalPanel();
        // The scale fitted to the whole example is the base of every ratio below.
        final double fitted = panel.getAffineTransform().getScaleX();
        onEdt(() -> button("zoom_in").doClick());
        // One zoom step multiplies the scale by 1.1; zooming out divides it back, within 1e-9 for
        // rounding.
        assertEquals(fitted * 1.1, panel.getAffineTransform().getScaleX(), 1e-9);
        onEdt(() -> button("zoom_out").doClick());
        assertEquals(fitted, panel.getAffineTransform().getScaleX(), 1e-9);

        // A window drawn on a quarter of the width shows it on the whole drawing.
        onEdt(() -> button("zoom_fenetre").doClick());
        dragDrawing(10, 0, 20, 5);
        assertTrue(panel.getAffineTransform().getScaleX() > 3 * fitted);

        // Locked, the zoom stays when the view would be fitted again.
        final double windowed = panel.getAffineTransform().getScaleX();
        // Lock and reset run in one task, so nothing can refit the view between them.
        onEdt(() -> {
            button("bloque_zoom").doClick();
            button("reinitialise_zoom").doClick();
        });
        assertEquals(windowed, panel.getAffineTransform().getScaleX(), 1e-9);
        // The second click unlocks, and the reset then returns to the fitted scale.
        onEdt(() -> {
            button("bloque_zoom").doClick();
            button("reinitialise_zoom").doClick();
        });
        assertEquals(fitted, panel.getAffineTransform().getScaleX(), 1e-9);

        // A point clicked with the selection tool, then the zoom on the selection: centred on it.
        onEdt(() -> mainFrame.getMenuPanel().setSelectedTool(CompleteSelectionTool.class));
        clickDrawing(25, 10, 1);
        // Point 4 of the example is the one under the click.
        assertSame(ProjectUtils.getProject().getPoint(4), panel.getSelectedPaintable());
        onEdt(() -> button("zoom_objet_selectionne").doClick());
        assertTrue(panel.getAffineTransform().getScaleX() > 10 * fitted);
        // The visible bounds are polled until they straddle x = 25 and span less than 5 units.
        waitFor(() -> panel.getCurrentGraphicalBounds().getXMin() < 25 && panel.getCurrentGraphicalBounds().getXMax() > 25
                && panel.getCurrentGraphicalBounds().getXMax() - panel.getCurrentGraphicalBounds().getXMin() < 5);
    }

    @Test
    void drawingCopiedToClipboardAsImage() throws Exception {
        openExample();
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        onEdt(() -> {
            // Text is put on the clipboard first, so an image found there can only come from the
            // copy button.
            clipboard.setContents(new StringSelection("before"), null);
            findByToolTip(mainFrame.getGraphicalPanel(), Resource.getLabel("copie_ecran_presse_papiers")).doClick();
        });
        assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor));
        final Image image = (Image) clipboard.getData(DataFlavor.imageFlavor);
        // The image has the pixel size of the painting component.
        assertEquals(mainFrame.getGraphicalPanel().getPaintPanelAsJComponent().getWidth(), image.getWidth(null));
        assertEquals(mainFrame.getGraphicalPanel().getPaintPanelAsJComponent().getHeight(), image.getHeight(null));
    }

    /**
     * The modified flag is cleared first, so replacing the project asks nothing that would hold
     * the event thread.
     */
    private static void newProject() throws Exception {
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.newProject();
            // Typed geometry and the zoom act on the geometry page, so it is shown before each
            // test.
            mainFrame.getStagingPanel().selectGeometryNode();
        });
    }

    private static void openExample() throws Exception {
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples", "embankment.t6p"));
            mainFrame.getStagingPanel().selectGeometryNode();
        });
    }

    private static JTextField field() {
        // With no text to match, the field is found by its type alone.
        return find(mainFrame.getGraphicalPanel(), JTextField.class, null);
    }

    /** Types the text in the field of the drawing and presses Enter, as the user does. */
    private static void type(final String text) throws Exception {
        onEdt(() -> {
            final JTextField field = field();
            field.setText(text);
            // The Enter key is dispatched straight to the field, not queued, so it is handled
            // within this task and the assertions after type() see its result.
            field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
        });
    }

    private static javax.swing.AbstractButton button(final String toolTipKey) {
        // Buttons are found by their localized tooltip, so the argument is a key of the labels.
        return findByToolTip(mainFrame.getMenuPanel(), Resource.getLabel(toolTipKey));
    }
}
