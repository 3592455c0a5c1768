/*
 * Tests the drawing tools by starting the program once and reopening the embankment example before
 * each test. Each test then selects a tree node and its tool on the Swing event thread, drives
 * clicks or drags over the drawing, and checks the project model or the current tool. useTool does
 * the node-and-tool step and clears the drawing's selection. The three hover tests pass a tool
 * subclass that counts its processSelection calls to selectionsOfTwoPaintsHovering, which renders
 * twice off-screen with a still mouse. The static frame and counter are shared by all tests.
 */
package evrilio.talren.gui.tool;

import static evrilio.talren.gui.ProgramFixture.clickDrawing;
import static evrilio.talren.gui.ProgramFixture.dragDrawing;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardEarthPressureRangePoint;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.StandardInterstitialPressureProfile;
import evrilio.talren.business.StandardInterstitialPressureRangePoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.propertypanel.EarthPressurePropertyPanel;
import evrilio.talren.gui.propertypanel.ExternalGroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.InterstitialPressureProfilePropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;

/**
 * A few drawing tools of the tree nodes, driven by the mouse on the drawing of the example project (a clay layer
 * from x 0 to 40 up to y 4, an embankment on it up to y 10 from x 25).
 */
class DrawingToolsTest {

    /**
     * Set once for the whole class, so every test works on the same frame and depends on
     * openExample to bring back the example's state.
     */
    private static MainFrame mainFrame;

    /** The points a tool selects from its paint, counted by {@link #selectionsOfTwoPaintsHovering}. */
    private static int selections;

    @BeforeAll
    static void startProgram() throws Exception {
        mainFrame = ProgramFixture.startProgram();
    }

    @BeforeEach
    void openExample() throws Exception {
        onEdt(() -> {
            // The flag left by the previous test's edits is cleared before the example is opened
            // again over that project.
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples", "embankment.t6p"));
        });
    }

    @Test
    void geometryToolMakesPointsJoinedBySegments() throws Exception {
        // The node is selected first because useTool checks that the chosen tool is then the
        // current one.
        useTool(() -> mainFrame.getStagingPanel().selectGeometryNode(), GeometryCreationTool.class);
        final Project project = ProjectUtils.getProject();
        clickDrawing(10, 15, 1);
        clickDrawing(20, 15, 1);
        // Two single clicks add two points, at the last indexes 7 and 8, and segment 8 has to pass
        // through both, so the clicks were joined.
        assertEquals(9, project.getPointCount());
        assertEquals(9, project.getSegmentCount());
        // The 0.1 tolerance allows for the click being given in drawing units and mapped to a
        // pixel and back.
        assertEquals(10, project.getPoint(7).getX(), 0.1);
        assertEquals(15, project.getPoint(8).getY(), 0.1);
        assertTrue(project.getSegment(8).isPointOnSegment(project.getPoint(7).getPoint2D()));
        assertTrue(project.getSegment(8).isPointOnSegment(project.getPoint(8).getPoint2D()));
    }

    @Test
    void loadToolDoubleClickedOnSegmentLoadsItWhole() throws Exception {
        useTool(() -> mainFrame.getStagingPanel().selectLoadNode(), DistributedLoadCreationTool.class);
        // The crest, from (40, 10) to (25, 10).
        clickDrawing(30, 10, 2);
        final Project project = ProjectUtils.getProject();
        assertEquals(1, project.getLoadCount());
        final RealDistributedLoad load = assertInstanceOf(RealDistributedLoad.class, project.getLoad(0));
        // Taking min and max leaves free which end the tool stores first; either way the load
        // spans the crest from 25 to 40.
        assertEquals(25, Math.min(load.getPoint1X(), load.getPoint2X()), 1e-9);
        assertEquals(40, Math.max(load.getPoint1X(), load.getPoint2X()), 1e-9);
        assertEquals(10, load.getPoint1Y(), 1e-9);
    }

    @Test
    void nailToolDrawsOneNailPerDrag() throws Exception {
        useTool(() -> mainFrame.getStagingPanel().selectReinforcementNode(), NailCreationTool.class);
        final Project project = ProjectUtils.getProject();
        // From the face of the embankment, into it.
        dragDrawing(40, 8, 32, 5);
        assertEquals(1, project.getReinforcementCount());
        final RealNail first = assertInstanceOf(RealNail.class, project.getReinforcement(0));
        assertEquals(40, first.getPointX(), 1e-9);
        // The drag from (40, 8) to (32, 5) gives sqrt(8² + 3²) = sqrt(73) ≈ 8.54, within 0.1 of
        // 8.5.
        assertEquals(8.5, first.getLength(), 0.1);
        assertInstanceOf(ReinforcementPropertyPanel.class, mainFrame.getPropertyPanel());

        // The tool chosen again, a second drag draws a second nail and leaves the first where it is.
        useTool(() -> mainFrame.getStagingPanel().selectReinforcementNode(), NailCreationTool.class);
        dragDrawing(40, 6, 32, 3);
        assertEquals(2, project.getReinforcementCount());
        // The first nail keeps its head at y 8, so the second drag did not move it.
        assertEquals(8, first.getPointY(), 0.1);
        assertEquals(6, ((RealNail) project.getReinforcement(1)).getPointY(), 0.1);
    }

    @Test
    void activationToolOfStageSwitchesClickedPolygon() throws Exception {
        final Project project = ProjectUtils.getProject();
        final Stage stage = project.getStage(0);
        useTool(() -> mainFrame.getStagingPanel().selectStage(stage), PolygonActivationTool.class);
        // Polygon 1 is the embankment, and (35, 8) lies inside it: above the clay's top at y 4,
        // under the crest at y 10 and right of x 25.
        final Polygon embankment = project.getPolygon(1);
        assertTrue(stage.isPolygonEnabled(embankment));
        clickDrawing(35, 8, 1);
        assertFalse(stage.isPolygonEnabled(embankment));
        // A second click on the same spot turns the polygon back on, so the tool toggles rather
        // than only disabling.
        clickDrawing(35, 8, 1);
        assertTrue(stage.isPolygonEnabled(embankment));
    }

    @Test
    void panelButtonsOfStageAndSituationOfferTheToolsOfTheirPanel() throws Exception {
        final Stage stage = ProjectUtils.getProject().getStage(0);
        onEdt(() -> {
            // The hydraulic condition is set before the stage is selected, so the selection shows
            // the stage with that condition, and the button is then found by its label.
            stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
            mainFrame.getStagingPanel().selectStage(stage);
        });
        onEdt(() -> find(mainFrame, JButton.class, Resource.getLabel("nappe_toit_bouton")).doClick());
        assertInstanceOf(GroundwaterDrawingTool.class, mainFrame.getMenuPanel().getCurrentTool());

        final Situation situation = stage.getSituation(0);
        onEdt(() -> {
            // The failure surface type is set in the same way, before the situation is selected.
            situation.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
            mainFrame.getStagingPanel().selectSituation(situation);
        });
        onEdt(() -> find(mainFrame, JButton.class, Resource.getLabel("failure_surface_button")).doClick());
        assertInstanceOf(PolygonalSurfaceDrawingTool.class, mainFrame.getMenuPanel().getCurrentTool());
    }

    @Test
    void earthPressureRangeToolSelectsHoveredPointOnce() throws Exception {
        final Situation situation = ProjectUtils.getProject().getStage(0).getSituation(0);
        useTool(() -> {
            // The point sits at (-46.75, 46.75), the spot under the still mouse in
            // selectionsOfTwoPaintsHovering.
            situation.addEarthPressureRangePoint(new StandardEarthPressureRangePoint(situation, -46.75, 46.75));
            mainFrame.getStagingPanel().selectSituation(situation);
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new EarthPressurePropertyPanel(situation)));
        }, EarthPressureRangeDrawingTool.class);
        // One selection over two paints means that hovering over a point selected it only once.
        assertEquals(1, selectionsOfTwoPaintsHovering(new EarthPressureRangeDrawingTool() {
            @Override
            public void processSelection(final ToolContext<EarthPressureRangePoint> context) {
                // Counting and then calling the inherited method leaves the tool's own behaviour
                // unchanged.
                selections++;
                super.processSelection(context);
            }
        }));
    }

    @Test
    void externalGroundwaterToolSelectsHoveredPointOnce() throws Exception {
        final Stage stage = ProjectUtils.getProject().getStage(0);
        useTool(() -> {
            stage.addExternalGroundwaterPoint(new StandardExternalGroundwaterPoint(stage, -46.75, 46.75));
            mainFrame.getStagingPanel().selectStage(stage);
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ExternalGroundwaterPropertyPanel(stage)));
        }, ExternalGroundwaterDrawingTool.class);
        assertEquals(1, selectionsOfTwoPaintsHovering(new ExternalGroundwaterDrawingTool() {
            @Override
            public void processSelection(final ToolContext<ExternalGroundwaterPoint> context) {
                selections++;
                super.processSelection(context);
            }
        }));
    }

    @Test
    void interstitialPressureRangeToolSelectsHoveredPointOnce() throws Exception {
        final Stage stage = ProjectUtils.getProject().getStage(0);
        // The profile gets its point before it is added to the stage, and the property panel is
        // built for that stage and profile.
        final StandardInterstitialPressureProfile profile = new StandardInterstitialPressureProfile(stage, "u");
        useTool(() -> {
            profile.addInterstitialPressureRangePoint(new StandardInterstitialPressureRangePoint(profile, -46.75, 46.75));
            stage.addInterstitialPressureProfile(profile);
            mainFrame.getStagingPanel().selectStage(stage);
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new InterstitialPressureProfilePropertyPanel(stage, profile)));
        }, InterstitialPressureRangeDrawingTool.class);
        assertEquals(1, selectionsOfTwoPaintsHovering(new InterstitialPressureRangeDrawingTool() {
            @Override
            public void processSelection(final ToolContext<InterstitialPressureRangePoint> context) {
                selections++;
                super.processSelection(context);
            }
        }));
    }

    /**
     * Paints the drawing twice with the tool as the drawing panel does, with the drawing's selection of the moment
     * and the mouse resting still on (-46.75, 46.75) (pixel (10, 10) of a 100 x 100 drawing at scale 1, away from the
     * geometry); returns how many times the tool selected a point.
     */
    private static int selectionsOfTwoPaintsHovering(final Tool<?> tool) throws Exception {
        // Reset here, because the counter is static and kept across tests.
        selections = 0;
        // An off-screen 100 x 100 image stands in for the drawing panel, so nothing is shown.
        final BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // Each paint runs on the event thread with the same identity transform, project, selection
        // and mouse position, so the second paint differs only in what the first one left in the
        // tool or the selection.
        for (int paint = 0; paint < 2; paint++)
            onEdt(() -> new Renderer().setGraphics2D(image.createGraphics()).setWidthAndHeight(100, 100)
                    .setAffineTransform(new AffineTransform()).setProject(ProjectUtils.getProject())
                    .setSelectedPaintable(mainFrame.getGraphicalPanel().getSelectedPaintable()).setCurrentTool(tool)
                    .setMousePosition(new Point(10, 10)).render());
        // The count covers both paints, since nothing resets it between them.
        return selections;
    }

    /** Selects the node, then the tool in the tool bar of the node. */
    private static void useTool(final ProgramFixture.ThrowingRunnable node, final Class<? extends Tool<?>> tool) throws Exception {
        // All three steps run on the event thread, in one task.
        onEdt(() -> {
            node.run();
            mainFrame.getMenuPanel().setSelectedTool(tool);
            // Clearing the selected paintable means that a selection made by the node does not
            // carry over to the tool.
            mainFrame.getGraphicalPanel().setSelectedPaintable(null);
        });
        // Checked after onEdt returns, so the tool bar's change is already done.
        assertInstanceOf(tool, mainFrame.getMenuPanel().getCurrentTool());
    }
}
