package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

/**
 * Import of a project of the oldest text format (.tal): its lines, read in their fixed order,
 * give one stage and one situation with the geometry, the soil layer of the polygons, the
 * groundwater, the loads, the nails and the comments.
 */
class TALDecoderTest {

    @Test
    void textProjectBecomesOneStageProject(@TempDir Path folder) throws Exception {
        final File file = Files.writeString(folder.resolve("wall.tal"), String.join("\n",
                "A12", "Lyon", "Cutting", "0",
                "1 0 2 0", // Fellenius, tan alpha exponent 2
                "10 0", "3 0", "0",
                "20", // slices
                "1", "10 20 1 1 0 0 2 2", "2 0.5 3", "5", // manual circles
                "1", "4", "1 0 0", "2 20 0", "3 20 10", "4 0 10", // geometry
                "4", "1 1 2 1", "2 2 3 1", "3 3 4 1", "4 4 1 1", "0",
                "1 0 0", "1 20 10 0 30 0 1 1 1 0", // one soil layer
                "1", "10", "2 0", "1 0 8 0", "2 20 8 0", "0", // groundwater
                "0",
                "1 1 0", "1 3 20 1 2 1.5", "1 50 10 10 90 0 0 1.5", // loads
                "1", "1 1 100 1 2 8 6 20 0 0 0", "50 0.01 1 0 0 0 0 0 0", "1", // a nail
                "0", "1 1 1 1 1 1 1 1 1.1",
                "12.5", "3.5", "Note", "")).toFile();

        // The lines are read in their fixed order, so an added or missing line shifts every value
        // after it.
        final Project project = new TALDecoder(file).getProject();

        assertEquals("A12", project.getBusinessNumber());
        assertEquals(CalculationMethod.FELLENIUS, project.getDefaultCalculationMethod());
        assertEquals(4, project.getPointCount());
        assertEquals(4, project.getSegmentCount());
        final SoilLayer soilLayer = project.getSoilLayer(0);
        assertEquals(10.0, soilLayer.getCohesion());
        assertEquals(30.0, soilLayer.getFrictionAngle());
        // (10, 5) lies inside the single 20 x 10 rectangle.
        assertEquals(soilLayer, layerAt(project, 10, 5));

        final Stage stage = project.getStage(0);
        assertEquals(2, stage.getGroundwaterPointCount());
        assertEquals(20, stage.getSituation(0).getSliceCount());
        assertEquals(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE, stage.getSituation(0).getFailureSurfaceType());
        // The distributed load lies on segment 3, its intensities the density times the heights.
        final RealDistributedLoad load = project.getLoads(RealDistributedLoad.class).getFirst();
        // The load lies on segment 3, from (20, 10) to (0, 10): its second intensity is density 20
        // x height 2 = 40, at x = 0.
        assertEquals(40.0, load.getQ2());
        assertEquals(0.0, load.getPoint2().getX());
        // The nail line "1 1 100 ..." carries Tr = 100.
        assertEquals(100.0, project.getReinforcements(RealNail.class).getFirst().getTr());
        assertEquals("Note", project.getComment(0).getText());
    }

    @Test
    void decimalRuAndExternalGroundwaterAreRead(@TempDir Path folder) throws Exception {
        // This is the first file with two changes: ru 0.3 as the soil line's last field, and "1"
        // with two external water points in place of "0".
        final File file = Files.writeString(folder.resolve("wall.tal"), String.join("\n",
                "A12", "Lyon", "Cutting", "0",
                "1 0 2 0",
                "10 0", "3 0", "0",
                "20",
                "1", "10 20 1 1 0 0 2 2", "2 0.5 3", "5",
                "1", "4", "1 0 0", "2 20 0", "3 20 10", "4 0 10",
                "4", "1 1 2 1", "2 2 3 1", "3 3 4 1", "4 4 1 1", "0",
                "1 0 0", "1 20 10 0 30 0 1 1 1 0.3", // ru 0.3
                "1", "10", "2 0", "1 0 8 0", "2 20 8 0",
                "1", "0 6 20 4", // external groundwater from (0, 6) to (20, 4)
                "0",
                "1 1 0", "1 3 20 1 2 1.5", "1 50 10 10 90 0 0 1.5",
                "1", "1 1 100 1 2 8 6 20 0 0 0", "50 0.01 1 0 0 0 0 0 0", "1",
                "0", "1 1 1 1 1 1 1 1 1.1",
                "12.5", "3.5", "Note", "")).toFile();

        final Project project = new TALDecoder(file).getProject();

        final Stage stage = project.getStage(0);
        // A non-zero ru on the soil line turns on ru by layer, and its decimal part is kept.
        assertTrue(stage.isRuValueByLayer());
        assertEquals(0.3, stage.getRuValueForLayer(project.getSoilLayer(0)));
        assertEquals(2, stage.getExternalGroundwaterPointCount());
        assertEquals(20.0, stage.getExternalGroundwaterPoint(1).getX());
        assertEquals(4.0, stage.getExternalGroundwaterPoint(1).getY());
    }

    private static SoilLayer layerAt(final Project project, final double x, final double y) {
        for (final Polygon polygon : project.getPolygons())
            if (polygon.getPolygonArea().contains(x, y))
                return project.getAffectedSoilLayerForPolygon(polygon);
        return null;
    }
}
