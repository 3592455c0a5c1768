package evrilio.talren.gui.isovalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.mesh.ImposedNode;

/**
 * The triangulation behind the isovalues of the results and the meshing.
 */
class DelaunayTriangulatorTest {

	@Test
	void trianglesAreMadeOfTheInsertedNodes() {
		DelaunayTriangulator triangulator = new DelaunayTriangulator(message -> { });
		ImmutablePoint[] nodes = { new ImmutablePoint(0, 0), new ImmutablePoint(4, 0), new ImmutablePoint(4, 4),
				new ImmutablePoint(0, 4), new ImmutablePoint(2, 1) };
		for (ImmutablePoint node : nodes) {
			triangulator.insertNode(node);
		}
		List2<Point2D[]> triangles = triangulator.computeTriangles();
		// Euler: 5 nodes, 4 on the hull, give 2 * 5 - 2 - 4 = 4 triangles
		assertEquals(4, triangles.size());
		// The shoelace areas of the triangles add up to the 4 by 4 square, 16, only if the
		// triangles tile it with no gap or overlap.
		double surface = 0;
		for (Point2D[] triangle : triangles) {
			for (Point2D point : triangle) {
				// This compares identity, so the triangles must hold the inserted point objects
				// themselves and not equal copies.
				assertTrue(java.util.Arrays.stream(nodes).anyMatch(node -> node == point));
			}
			surface += Math.abs((triangle[1].getX() - triangle[0].getX()) * (triangle[2].getY() - triangle[0].getY())
					- (triangle[2].getX() - triangle[0].getX()) * (triangle[1].getY() - triangle[0].getY())) / 2;
		}
		assertEquals(16, surface, 1e-9);
	}

	@Test
	void imposedEdgeIsKeptAndEdgesAreCountedOnce() {
		// A flat rhombus: the plain Delaunay triangulation would join (0,-1) and (0,1); the
		// imposed edge between (-3,0) and (3,0) must be kept instead.
		List2<ImposedNode> nodes = new SmartList<>();
		nodes.add(new ImposedNode(-3, 0));
		nodes.add(new ImposedNode(3, 0));
		nodes.add(new ImposedNode(0, -1));
		nodes.add(new ImposedNode(0, 1));
		List2<Line2D> imposedEdges = new SmartList<>();
		imposedEdges.add(new Line2D.Double(-3, 0, 3, 0));
		DelaunayTriangulator triangulator = new DelaunayTriangulator(nodes, imposedEdges);

		List2<DelaunayEdge> edges = triangulator.computeEdges2();
		// A negative product of the two y values means an edge joins (0,-1) to (0,1) across the
		// imposed edge; for that pair, -1 * 1 = -1.
		assertTrue(edges.stream().noneMatch(edge -> edge.getP1().getY() * edge.getP2().getY() < 0));
		assertTrue(edges.stream().anyMatch(DelaunayEdge::isImposedEdge));
		// The imposed edge may be split by added nodes; every edge is counted once
		int nodeCount = triangulator.getNodes().size();
		int triangleCount = triangulator.computeTriangles2().size();
		// For a triangulated area without holes, edges = nodes + triangles - 1; four nodes and two
		// triangles give five edges, and an edge counted twice breaks this.
		assertEquals(nodeCount + triangleCount - 1, edges.size());
	}
}
