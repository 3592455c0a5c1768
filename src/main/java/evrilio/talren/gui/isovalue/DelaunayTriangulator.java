package evrilio.talren.gui.isovalue;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.quadedge.QuadEdgeSubdivision;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.mesh.ImposedNode;
import evrilio.common.mesh.MessageReceiver;

/**
 * Delaunay triangulation of a set of nodes, which can be forced to keep imposed edges. The
 * triangles and edges it gives are made of the node objects it was given, so they can be
 * compared by reference; a point the triangulation has to add on an imposed edge becomes a new
 * {@link ImposedNode}, added to the nodes.
 */
public class DelaunayTriangulator {

	private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

	/** Receiver of the messages posted when a triangulation fails, or null */
	private final MessageReceiver messageReceiver;

	/** The nodes */
	private final List2<Point2D> nodes;

	/** The imposed edges */
	private final List2<Line2D> imposedEdges;

	/**
	 * Creates a triangulator with no node and no imposed edge; nodes are inserted one by one.
	 * @param messageReceiver receiver of the messages posted when the triangulation fails
	 */
	public DelaunayTriangulator(MessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
		this.nodes = new SmartList<>();
		this.imposedEdges = new SmartList<>();
	}

	/**
	 * Creates a triangulator for given nodes and imposed edges (both lists are copied).
	 */
	public DelaunayTriangulator(List2<? extends Point2D> nodes, List2<Line2D> imposedEdges) {
		// No receiver: here a failure only gives an empty result.
		this.messageReceiver = null;
		this.nodes = new SmartList<>(nodes);
		this.imposedEdges = new SmartList<>(imposedEdges);
	}

	public void insertNode(ImmutablePoint node) {
		nodes.add(node);
	}

	/**
	 * @return the nodes, to which the triangulation may have added points on the imposed edges
	 */
	public List2<Point2D> getNodes() {
		// The live list, not a copy; computeTriangles appends to it.
		return nodes;
	}

	public List2<Line2D> getImposedEdges() {
		return imposedEdges;
	}

	/**
	 * @return the triangles, each as an array of its three nodes
	 */
	public List2<Point2D[]> computeTriangles() {
		List2<Point2D[]> triangles = new SmartList<>();
		// Fewer than three nodes cannot form a triangle. The result is empty and the nodes are
		// left unchanged.
		if (nodes.size() < 3) {
			return triangles;
		}
		try {
			Map<Coordinate, Point2D> nodeMap = new HashMap<>();
			Coordinate[] sites = new Coordinate[nodes.size()];
			for (int i = 0; i < nodes.size(); i++) {
				sites[i] = new Coordinate(nodes.get(i).getX(), nodes.get(i).getY());
				// Coordinates compare by x and y, so nodes at the same position all map to the
				// first one, and triangles use that node.
				nodeMap.putIfAbsent(sites[i], nodes.get(i));
			}
			QuadEdgeSubdivision subdivision;
			// Without imposed edges a plain Delaunay triangulation is built. With them a
			// conforming one is built, which may split imposed edges with extra points.
			if (imposedEdges.isEmpty()) {
				DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
				builder.setSites(GEOMETRY_FACTORY.createMultiPointFromCoords(sites));
				subdivision = builder.getSubdivision();
			} else {
				LineString[] constraints = new LineString[imposedEdges.size()];
				for (int i = 0; i < imposedEdges.size(); i++) {
					Line2D edge = imposedEdges.get(i);
					constraints[i] = GEOMETRY_FACTORY.createLineString(new Coordinate[] {
							new Coordinate(edge.getX1(), edge.getY1()), new Coordinate(edge.getX2(), edge.getY2()) });
				}
				ConformingDelaunayTriangulationBuilder builder = new ConformingDelaunayTriangulationBuilder();
				builder.setSites(GEOMETRY_FACTORY.createMultiPointFromCoords(sites));
				builder.setConstraints(GEOMETRY_FACTORY.createMultiLineString(constraints));
				subdivision = builder.getSubdivision();
			}
			@SuppressWarnings("unchecked")
			List<Coordinate[]> triangleCoordinates = subdivision.getTriangleCoordinates(false);
			for (Coordinate[] coordinates : triangleCoordinates) {
				Point2D[] triangle = new Point2D[3];
				for (int i = 0; i < 3; i++) {
					Coordinate coordinate = new Coordinate(coordinates[i].x, coordinates[i].y);
					Point2D node = nodeMap.get(coordinate);
					if (node == null) {
						// A point added by the triangulation to keep an imposed edge
						node = new ImposedNode(coordinate.x, coordinate.y);
						// Registered so that other triangles sharing the added point get the same
						// node object.
						nodeMap.put(coordinate, node);
						nodes.add(node);
					}
					triangle[i] = node;
				}
				triangles.add(triangle);
			}
		} catch (RuntimeException e) {
			// Any runtime failure gives no triangles at all, never a partial list. Nodes added
			// before the failure stay in the node list.
			if (messageReceiver != null) {
				messageReceiver.postMessage(e.getMessage());
			}
			triangles.clear();
		}
		return triangles;
	}

	public List2<DelaunayTriangle> computeTriangles2() {
		List2<DelaunayTriangle> triangles = new SmartList<>();
		// Each call triangulates again.
		for (Point2D[] triangle : computeTriangles()) {
			triangles.add(new DelaunayTriangle(triangle[0], triangle[1], triangle[2]));
		}
		return triangles;
	}

	/**
	 * @return the edges of the triangles, each once
	 */
	public List2<DelaunayEdge> computeEdges2() {
		List2<DelaunayEdge> edges = new SmartList<>();
		// Edges are keyed by node identity, matching the node objects the triangles are made of.
		// An edge met in both directions is added once.
		Map<Point2D, Map<Point2D, Boolean>> knownEdges = new IdentityHashMap<>();
		for (Point2D[] triangle : computeTriangles()) {
			for (int i = 0; i < 3; i++) {
				Point2D p1 = triangle[i];
				Point2D p2 = triangle[(i + 1) % 3];
				if (knownEdges.computeIfAbsent(p1, p -> new IdentityHashMap<>()).containsKey(p2)) {
					continue;
				}
				knownEdges.get(p1).put(p2, Boolean.TRUE);
				// Both directions are recorded, so the neighbour triangle, which walks the edge in
				// reverse, skips it.
				knownEdges.computeIfAbsent(p2, p -> new IdentityHashMap<>()).put(p1, Boolean.TRUE);
				edges.add(new DelaunayEdge(p1, p2, this));
			}
		}
		return edges;
	}
}
