/*
 * JUnit 5 tests of the project model. buildProject makes a fresh two-stage project for each test
 * that needs one, so no state is shared between tests. One test writes the project to a .t6p file
 * in a temporary folder, reads it back and compares the two XML exports as text. The others check
 * how the stages inherit soil layers and loads from the project, and that a profile crossing the
 * water level is discretized up to its end.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * The project model: its .t6p form, and the stage rules the checks and the calculation read.
 */
class StandardProjectTest {

	/**
	 * A square of four points, one soil layer given to its polygon, one load, one safety factor
	 * set, and two stages: the second with its own soil layer for the polygon, a groundwater point
	 * and a situation.
	 */
	private static StandardProject buildProject() throws Exception {
		StandardProject project = new StandardProject();
		project.setCalculationTitle("Embankment");
		project.setXMin(0);
		project.setXMax(10);
		Point[] points = { new StandardPoint(project, "1", 0, 0), new StandardPoint(project, "2", 10, 0),
				new StandardPoint(project, "3", 10, 5), new StandardPoint(project, "4", 0, 5) };
		SmartList<Segment> segments = new SmartList<>();
		// Each segment joins a point to the next, and the modulo wraps the last one round: with
		// four points, segment 4 runs from point 4 back to point 1 and closes the square.
		for (int i = 0; i < points.length; i++) {
			project.addPoint(points[i]);
			segments.add(new StandardSegment(project, "" + (i + 1), points[i], points[(i + 1) % points.length]));
		}
		for (Segment segment : segments) {
			project.addSegment(segment);
		}
		// The polygon is made of the four segments, with an empty second list.
		Polygon polygon = new StandardPolygon(project, "1", segments, new SmartList<>());
		project.addPolygon(polygon);
		SoilLayer clay = new StandardSoilLayer(project, "Clay");
		SoilLayer sand = new StandardSoilLayer(project, "Sand");
		project.addSoilLayer(clay);
		project.addSoilLayer(sand);
		project.setAffectedSoilLayerForPolygon(polygon, clay);
		project.addSafetyFactorSet(new StandardSafetyFactorSet(project, "Set"));
		project.setDefaultSafetyFactorSet(project.getSafetyFactorSet(0));
		project.addLoad(new RealDistributedLoad(project, "Q1"));

		Stage stage1 = new StandardStage(project, "Phase 1");
		project.addStage(stage1);
		// The second stage is built from the first.
		Stage stage2 = new StandardStage(project, "Phase 2", stage1);
		project.addStage(stage2);
		// Called once both stages exist and before the load is disabled in stage 2; the round trip
		// later expects stage 1 to keep the load enabled.
		project.synchronizeLoads();
		stage2.setAffectedSoilLayerForPolygon(polygon, sand);
		stage2.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
		stage2.addGroundwaterPoint(new StandardGroundwaterPoint(stage2, 0, 3, 0));
		stage2.setLoadEnabled(project.getCompiledLoads().getFirst().getSignature(), false);
		stage2.addSituation(new StandardSituation(stage2, "Situation 1", project.generateNextSerial()));
		project.setCurrentStage(stage2);
		return project;
	}

	/**
	 * Pretty-prints the element planted under a root, so two exports can be compared as strings.
	 */
	private static String write(SmartElement element) {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(Root.plant(element));
	}

	@Test
	void projectSavedAndReadBackIsEqual(@TempDir Path directory) throws Exception {
		StandardProject project = buildProject();
		File file = directory.resolve("embankment.t6p").toFile();
		try (OutputStream outputStream = new FileOutputStream(file)) {
			new XMLOutputter(Format.getPrettyFormat()).output(Root.plant(project.exportToXML("project")), outputStream);
		}

		StandardProject readProject;
		try (InputStream inputStream = new FileInputStream(file)) {
			// The JDOM root is converted to a SmartElement before the importer reads it.
			SmartElement element = XMLUtils.convertXMLTree(new SAXBuilder().build(inputStream).getRootElement());
			readProject = new StandardProject.StandardProjectImporter().importFromXML(element, new DefaultReferenceContainer());
		}

		// Equal text covers every exported value; the assertions after it check that references
		// resolve to the same read objects, such as each stage's soil layer for the polygon.
		assertEquals(write(project.exportToXML("project")), write(readProject.exportToXML("project")));
		assertEquals("Embankment", readProject.getCalculationTitle());
		assertEquals(2, readProject.getStageCount());
		Stage stage2 = readProject.getStage(1);
		assertSame(stage2, readProject.getCurrentStage());
		assertEquals("Phase 2", stage2.getName());
		assertEquals(1, stage2.getSituationCount());
		assertEquals(1, stage2.getGroundwaterPointCount());
		Polygon polygon = readProject.getPolygon(0);
		assertSame(readProject.getSoilLayer(0), readProject.getStage(0).getAffectedSoilLayerForPolygon(polygon));
		assertSame(readProject.getSoilLayer(1), stage2.getAffectedSoilLayerForPolygon(polygon));
		LoadSignature load = readProject.getCompiledLoads().getFirst().getSignature();
		assertTrue(readProject.getStage(0).isLoadEnabled(load));
		assertFalse(stage2.isLoadEnabled(load));
		// A project just read back must not count as modified.
		assertFalse(readProject.isModified());
	}

	/**
	 * The calculation takes each polygon's soil layer from the stage: the project's layer until the
	 * stage gives its own, null meaning the substratum.
	 */
	@Test
	void stageSoilLayerFollowsProjectUntilSetInStage() throws Exception {
		StandardProject project = buildProject();
		Polygon polygon = project.getPolygon(0);
		Stage stage1 = project.getStage(0);
		// Stage 1 has no layer of its own for the polygon, so it reports the project's new layer.
		project.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(1));
		assertSame(project.getSoilLayer(1), stage1.getAffectedSoilLayerForPolygon(polygon));
		// Setting null in the stage gives null, the substratum, instead of falling back to the
		// project's layer.
		stage1.setAffectedSoilLayerForPolygon(polygon, null);
		assertNull(stage1.getAffectedSoilLayerForPolygon(polygon));
		// Once the layer is removed and the layers synchronized, the project's polygon has no
		// layer left.
		project.removeSoilLayer(project.getSoilLayer(1));
		project.synchronizeSoilLayers();
		assertNull(project.getAffectedSoilLayerForPolygon(polygon));
	}

	/**
	 * A load new to the project takes part in the current stage and the stages after it, not in the
	 * stages before.
	 */
	@Test
	void newLoadIsEnabledFromCurrentStageOn() throws Exception {
		StandardProject project = buildProject();
		// With stage 2 current, the new load is expected off in stage 1 and on in stage 2.
		project.setCurrentStage(project.getStage(1));
		RealDistributedLoad load = new RealDistributedLoad(project, "Q2");
		project.addLoad(load);
		project.synchronizeLoads();
		assertFalse(project.getStage(0).isLoadEnabled(load.getSignature()));
		assertTrue(project.getStage(1).isLoadEnabled(load.getSignature()));
		// After removal and synchronization, adding the load again without synchronizing leaves
		// stage 2 reporting it disabled.
		project.removeLoad(load);
		project.synchronizeLoads();
		project.addLoad(load);
		assertFalse(project.getStage(1).isLoadEnabled(load.getSignature()));
	}

	/**
	 * A water level that drops at x 15.1 from 9 to 1.2 and rises again to 7.9 there: the profile
	 * from (13.2, 8) to (17.2, 1), which the level crosses, is still discretized up to its end.
	 */
	@Test
	void profileCrossingTheWaterLevelIsDiscretizedToItsEnd() throws Exception {
		StandardProject project = new StandardProject();
		project.setXMin(0);
		project.setXMax(30);
		Stage stage = new StandardStage(project, "Phase 1");
		project.addStage(stage);
		stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
		// The three points at x 15.1 make the level drop and rise at a single abscissa.
		for (double[] point : new double[][] { { 0, 9 }, { 15.1, 9 }, { 15.1, 1.2 }, { 15.1, 7.9 }, { 30, 7.9 } }) {
			stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, point[0], point[1], 0));
		}
		// Only the ends are checked: the first and last discretized points must equal the
		// profile's two vertices.
		Sequence<Point2D> points = InterstitialPressureProfileUtils.discretizeAsPoints(
				new SmartList<Vertex>(new Vertex[] { new VertexPoint(13.2, 8), new VertexPoint(17.2, 1) }), 10, stage);
		assertEquals(new Point2D.Double(13.2, 8), points.getFirst());
		assertEquals(new Point2D.Double(17.2, 1), points.getLast());
	}
}
