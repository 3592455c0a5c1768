package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import evrilio.common.SmartList;

/**
 * The polygonizer builds the polygons of every opened file and of the console calculation.
 */
class ProjectPolygonizerTest {

	/**
	 * The point is added to the project as well as built, so the polygonizer finds it and getPoint
	 * reaches it by the order of these calls.
	 */
	private static Point point(StandardProject project, String name, double x, double y) {
		Point point = new StandardPoint(project, name, x, y);
		project.addPoint(point);
		return point;
	}

	/**
	 * Segments are also numbered by call order, so the fifth call is getSegment(4).
	 */
	private static Segment segment(StandardProject project, String name, Point point1, Point point2) {
		Segment segment = new StandardSegment(project, name, point1, point2);
		project.addSegment(segment);
		return segment;
	}

	/**
	 * Two layers between three horizontal lines from xMin to xMax, and a segment dangling above
	 * the ground: the bounds close the two layers and the substratum under the lowest line; the
	 * dangling segment bounds nothing.
	 */
	private static StandardProject buildCrossSection() throws Exception {
		// Every horizontal line runs from xMin to xMax, so the bounds at 0 and 10 close the layers
		// at both ends.
		StandardProject project = new StandardProject();
		project.setXMin(0);
		project.setXMax(10);
		Point a = point(project, "1", 0, 0);
		Point b = point(project, "2", 10, 0);
		Point c = point(project, "3", 10, 3);
		Point d = point(project, "4", 0, 3);
		Point e = point(project, "5", 0, 6);
		// The upper line is cut at (5, 6), where the dangling segment to (5, 8) starts; its far
		// end touches nothing, so it bounds no polygon.
		Point g = point(project, "6", 5, 6);
		Point f = point(project, "7", 10, 6);
		Point h = point(project, "8", 5, 8);
		segment(project, "1", a, b);
		segment(project, "2", d, c);
		segment(project, "3", e, g);
		segment(project, "4", g, f);
		segment(project, "5", g, h);
		return project;
	}

	@Test
	void crossSectionGivesLayersAndSubstratumButNothingForADanglingSegment() throws Exception {
		StandardProject project = buildCrossSection();
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();

		List<Double> surfaces = project.getPolygons().stream().map(ReadOnlyPolygon::getSurface).sorted()
				.collect(Collectors.toList());
		// The substratum reaches a tenth of the width under the lowest point: 10 x 1
		assertEquals(3, surfaces.size());
		assertEquals(10, surfaces.get(0), 1e-9);
		// Each layer is 10 wide and 3 high, one from 0 to 3 and one from 3 to 6.
		assertEquals(30, surfaces.get(1), 1e-9);
		assertEquals(30, surfaces.get(2), 1e-9);
		assertEquals(1, project.getPolygons().stream().filter(ReadOnlyPolygon::isSubstratumPolygon).count());
		Segment dangling = project.getSegment(4);
		assertTrue(project.getPolygons().stream().noneMatch(polygon -> polygon.getSegments().contains2(dangling)));
	}

	@Test
	void unchangedGeometryKeepsPolygonsAndASplitPolygonPassesItsSoilLayerOn() throws Exception {
		StandardProject project = buildCrossSection();
		new ProjectPolygonizer(project, PolygonizationMode.BLIND).run();
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		// Only the upper layer has its gravity centre above 3, at 4.5; the lower one is at 1.5 and
		// the substratum is below 0.
		Polygon upperLayer = project.getPolygons().stream()
				.filter(polygon -> polygon.getGravityCenter().getY() > 3).findAny().get();
		SoilLayer sand = new StandardSoilLayer(project, "Sand");
		project.addSoilLayer(sand);
		project.setAffectedSoilLayerForPolygon(upperLayer, sand);

		// The geometry is unchanged, so the run keeps the same polygon object and the soil layer
		// set on it stays.
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		assertEquals(3, project.getPolygonCount());
		assertTrue(project.getPolygons().contains2(upperLayer));

		// A segment across the upper layer splits it in two
		segment(project, "6", project.getPoint(3), project.getPoint(5));
		// Point 3 is (0, 3) and point 5 is (5, 6), so the diagonal cuts a 7.5 triangle off the
		// layer's 30 and leaves 22.5; both pieces have their centres above 3.
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		assertEquals(4, project.getPolygonCount());
		List<Polygon> pieces = new SmartList<>(project.getPolygons()).stream()
				.filter(polygon -> polygon.getGravityCenter().getY() > 3).collect(Collectors.toList());
		assertEquals(2, pieces.size());
		for (Polygon piece : pieces) {
			// Both pieces of the split polygon take the layer it had.
			assertSame(sand, project.getAffectedSoilLayerForPolygon(piece));
		}
	}

	@Test
	void aRedrawnIslandKeepsItsSoilLayerApartFromTheLayerAroundIt() throws Exception {
		StandardProject project = new StandardProject();
		project.setXMin(0);
		project.setXMax(10);
		// A 4 x 2 island drawn first, inside a layer from 0 to 6
		Point a = point(project, "1", 3, 2);
		Point b = point(project, "2", 7, 2);
		Point c = point(project, "3", 7, 4);
		Point d = point(project, "4", 3, 4);
		Segment ab = segment(project, "1", a, b);
		segment(project, "2", b, c);
		segment(project, "3", c, d);
		segment(project, "4", d, a);
		segment(project, "5", point(project, "5", 0, 0), point(project, "6", 10, 0));
		segment(project, "6", point(project, "7", 0, 6), point(project, "8", 10, 6));
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		SoilLayer clay = new StandardSoilLayer(project, "Clay");
		SoilLayer sand = new StandardSoilLayer(project, "Sand");
		project.addSoilLayer(clay);
		project.addSoilLayer(sand);
		for (Polygon polygon : project.getPolygons()) {
			// The island is 4 x 2 = 8, and the layer around it is 10 x 6 less the island, 52; the
			// substratum, 10, gets no layer.
			if (Math.abs(polygon.getSurface() - 8) < 1e-9) {
				project.setAffectedSoilLayerForPolygon(polygon, sand);
			} else if (Math.abs(polygon.getSurface() - 52) < 1e-9) {
				project.setAffectedSoilLayerForPolygon(polygon, clay);
			}
		}

		// The island's lower side is split at a new point: the island and the layer around it are
		// both rebuilt
		project.removeSegment(ab);
		Point e = point(project, "9", 5, 2);
		segment(project, "7", a, e);
		segment(project, "8", e, b);
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		// The island, the layer around it and the substratum
		assertEquals(3, project.getPolygonCount());
		for (Polygon polygon : project.getPolygons()) {
			// The substratum keeps null, and each rebuilt polygon must get back its own layer, so
			// a swap of sand and clay fails here.
			SoilLayer expected = Math.abs(polygon.getSurface() - 8) < 1e-9 ? sand
					: Math.abs(polygon.getSurface() - 52) < 1e-9 ? clay : null;
			assertSame(expected, project.getAffectedSoilLayerForPolygon(polygon));
		}
	}
}
