package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;

/**
 * The water-flow calculation of a stage (behind the licence): the mesher ("mesher.exe", handing on
 * to Triangle) meshes the soil, the flow program ("talyd_ldk.exe", its stand-in on the PATH)
 * computes the heads from the water levels at both ends, and the stage gets the pore-pressure
 * mesh.
 */
class InterstitialPressureMeshCalculationTaskTest {

    @BeforeAll
    static void startProgram() throws Exception {
        // The test is skipped without a display, since the program's frame needs one.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        ProgramFixture.startProgram();
    }

    @Test
    void flowCalculationGivesPorePressuresFromBothWaterLevels() throws Exception {
        // Set before the task class loads: it picks the flow program after the licence then.
        ProgramFixture.setLicence(VersionType.COMPLETE, "");
        // The licence is reset in finally, so later tests start without it even when an assertion
        // fails.
        try {
            // The array carries the stage out of the event-thread lambda.
            Stage[] stage = new Stage[1];
            ProgramFixture.onEdt(() -> {
                MainFrame.getMainFrame().newProject();
                stage[0] = buildSlope(ProjectUtils.getProject());
            });
            InterstitialPressureMeshCalculationTask task = new InterstitialPressureMeshCalculationTask(stage[0]);
            task.setWhiteboard(new DefaultWhiteboard(new List()));
            // The task runs on the test thread and returns only once the flow calculation has
            // ended.
            task.run();

            assertFalse(task.isOnError());
            assertTrue(stage[0].getMeshNodeCount() > 0);
            assertEquals(InterstitialPressureMeshIsovalueType.POTENTIAL, stage[0].getInterstitialPressureMeshIsovalueType());
            // The heads run from the upstream level (8) down to the downstream one (3).
            assertEquals(3.0, stage[0].getIsovalueMin(), 1E-3);
            assertEquals(8.0, stage[0].getIsovalueMax(), 0.05);
            // Pore pressure is the water unit weight (10) times head minus elevation: under both
            // ends the imposed levels, between them less than upstream and more than downstream,
            // above the water at the upstream top a suction.
            assertEquals(80.0, nearestNode(stage[0], 0, 0).getPressure(), 1E-3);
            assertEquals(30.0, nearestNode(stage[0], 40, 0).getPressure(), 1E-3);
            double middle = nearestNode(stage[0], 20, 0).getPressure();
            assertTrue(middle > 35 && middle < 75, "pore pressure under the middle: " + middle);
            assertTrue(nearestNode(stage[0], 0, 10).getPressure() < 0);
        } finally {
            ProgramFixture.setLicence(null, "");
            // The mesher's input is written in the working folder and removed here.
            new File("inputMesh.txt").delete();
        }
    }

    /**
     * A slope of one permeable soil 40 wide, 10 high upstream and 5 downstream, with the water at
     * 8 upstream and 3 downstream.
     */
    private static Stage buildSlope(Project project) throws Exception {
        project.setXMin(0);
        project.setXMax(40);
        SoilLayer silt = new StandardSoilLayer(project, "Silt");
        silt.setPermeabilityDefined(true);
        silt.setXPermeability(1E-5);
        silt.setYPermeability(1E-5);
        // The polygon has its base from 0 to 40, is 5 high at the right, has its crest at 10 up to
        // x 15, and slopes to (25, 5).
        ProgramFixture.addSoilPolygon(project, new double[][] {{0, 0}, {40, 0}, {40, 5}, {25, 5}, {15, 10}, {0, 10}}, silt);
        Stage stage = new StandardStage(project, "Phase 1");
        project.addStage(stage);
        // Water levels go at both ends: 8 at x 0 and 3 at x 40.
        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, 0, 8, 0));
        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, 40, 3, 0));
        project.setCurrentStage(stage);
        return stage;
    }

    /**
     * This gives the node nearest by straight distance. On a tie the first wins (strict <). With
     * no nodes it returns null.
     */
    private static MeshNode nearestNode(Stage stage, double x, double y) {
        MeshNode nearest = null;
        for (MeshNode node : stage.getMeshNodes()) {
            if (nearest == null || node.getPoint2D().distance(x, y) < nearest.getPoint2D().distance(x, y)) {
                nearest = node;
            }
        }
        return nearest;
    }
}
