package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.math3.util.Pair;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LinearRing;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Builds the polygons of a project from its points and segments: each bounded face of the planar
 * graph of the segments becomes a polygon, with the faces nested in it as holes.
 * <p>
 * Except in {@link PolygonizationMode#UNCHANGED_BOUNDS} mode, where the bounds are already among
 * the segments, the geometry is first closed by dummy segments: along the vertical lines xMin and
 * xMax, between consecutive points lying on them that no segment joins, and under the lowest of
 * these points down to the substratum bottom, where a bottom segment between two dummy points
 * closes the substratum polygon.
 * <p>
 * Segments which bound no face (dangling ones, or bridges between two separate parts) are left out
 * of the polygons.
 * <p>
 * In {@link PolygonizationMode#NORMAL} and {@link PolygonizationMode#UNCHANGED_BOUNDS} modes, the
 * polygons bounded by the same segments as a face are kept as they are; every other polygon is
 * removed and replaced by the new faces overlapping it, which take over its links (soil layers...)
 * through a {@link PolygonReplacementDescriptor}. In {@link PolygonizationMode#BLIND} mode, every
 * polygon is removed and every face is added, with no link carried over.
 */
public class ProjectPolygonizer implements Runnable {

	/**
	 * Tolerance on abscissae for a point to lie on the xMin or xMax line (same as
	 * {@link DummyLocation#getDummyLocation(Point, PolygonizableProject)})
	 */
	private static final double BOUND_TOLERANCE = 1E-3;

	/**
	 * Smallest overlapping surface for a new polygon to replace an old one
	 */
	private static final double OVERLAP_TOLERANCE = 1E-6;

	private final PolygonizableProject polygonizableProject;
	private final PolygonizationMode mode;

	public ProjectPolygonizer(Project project, PolygonizationMode mode) {
		this(project, project, mode);
	}

	/**
	 * @param project the project the geometry comes from; the polygonization reads only the
	 * polygonizable view of it
	 * @param polygonizableProject the points and segments to polygonize, which receives the polygons
	 * @param mode the polygonization mode
	 */
	public ProjectPolygonizer(ReadOnlyProject project, PolygonizableProject polygonizableProject,
			PolygonizationMode mode) {
		this.polygonizableProject = polygonizableProject;
		this.mode = mode;
	}

	@Override
	public void run() {
		// Copied so the dummy bound segments join the graph without being added to the project.
		List<Segment> edges = new ArrayList<>();
		for (Segment segment : polygonizableProject.getSegments()) {
			edges.add(segment);
		}
		if (mode != PolygonizationMode.UNCHANGED_BOUNDS) {
			edges.addAll(createBoundSegments(edges));
		}
		// Bridges and loops go before tracing; a dangling segment would otherwise be walked out
		// and back inside one cycle and land in a polygon ring.
		edges = removeBridges(edges);

		// Faces, outer boundaries of the connected parts, and their nesting
		List<Cycle> cycles = traceCycles(edges);
		Map<Point, Integer> components = getComponents(edges);
		List<Cycle> faces = new ArrayList<>();
		List<Cycle> outerBoundaries = new ArrayList<>();
		for (Cycle cycle : cycles) {
			// Cycles of zero area, such as collinear walks, are neither faces nor outer boundaries
			// and are dropped.
			if (cycle.signedArea > 0) {
				faces.add(cycle);
			} else if (cycle.signedArea < 0) {
				outerBoundaries.add(cycle);
			}
		}
		Map<Cycle, List<Cycle>> holes = new IdentityHashMap<>();
		for (Cycle outerBoundary : outerBoundaries) {
			Cycle enclosingFace = null;
			Point vertex = outerBoundary.points.get(0);
			Geometry vertexGeometry = ProjectUtils.GEOMETRY_FACTORY.createPoint(new Coordinate(vertex.getX(), vertex.getY()));
			for (Cycle face : faces) {
				// Faces of the same part are skipped: a part is never a hole of its own faces.
				if (components.get(face.points.get(0)).equals(components.get(vertex))) {
					continue;
				}
				// The smallest containing face is the innermost one, so a part nested several
				// levels deep becomes a hole only of the face directly around it.
				if ((enclosingFace == null || face.signedArea < enclosingFace.signedArea)
						&& face.getGeometry().contains(vertexGeometry)) {
					enclosingFace = face;
				}
			}
			if (enclosingFace != null) {
				holes.computeIfAbsent(enclosingFace, face -> new ArrayList<>()).add(outerBoundary);
			}
		}

		// Existing polygons to keep, to remove, and faces to add
		Map<String, ReadOnlyPolygon> existingPolygons = new HashMap<>();
		List<ReadOnlyPolygon> removedPolygons = new ArrayList<>();
		for (ReadOnlyPolygon polygon : polygonizableProject.getPolygons()) {
			if (mode == PolygonizationMode.BLIND) {
				removedPolygons.add(polygon);
			} else {
				// Keyed by segment identity: an existing polygon whose ring and holes use the same
				// segments as a face is kept untouched.
				existingPolygons.put(getKey(polygon.getSegments(), polygon.getInnerSegments()), polygon);
			}
		}
		List<Cycle> addedFaces = new ArrayList<>();
		List<List2<Sequence<Segment>>> addedFaceHoles = new ArrayList<>();
		for (Cycle face : faces) {
			List2<Sequence<Segment>> faceHoles = new SmartList<>();
			for (Cycle hole : holes.getOrDefault(face, Collections.emptyList())) {
				faceHoles.add(new SmartList<>(hole.segments));
			}
			String key = getKey(new SmartList<>(face.segments), faceHoles);
			// Removing the match keeps each existing polygon for one face at most; unmatched faces
			// are added.
			if (existingPolygons.remove(key) == null) {
				addedFaces.add(face);
				addedFaceHoles.add(faceHoles);
			}
		}
		removedPolygons.addAll(existingPolygons.values());
		if (removedPolygons.isEmpty() && addedFaces.isEmpty()) {
			return;
		}

		for (ReadOnlyPolygon removedPolygon : removedPolygons) {
			polygonizableProject.removePolygon(removedPolygon);
		}
		List2<Polygon> addedPolygons = new SmartList<>();
		for (int i = 0; i < addedFaces.size(); i++) {
			addedPolygons.add(new StandardPolygon(polygonizableProject.getProjectInstance(),
					PolygonUtils.getNextValidNumber(i, polygonizableProject),
					new SmartList<>(addedFaces.get(i).segments), addedFaceHoles.get(i)));
		}
		polygonizableProject.addPolygons(addedPolygons);

		// The new polygons overlapping a removed one replace it
		PolygonReplacementDescriptorBuilder builder = PolygonReplacementDescriptorBuilder.builder();
		// New polygons overlapping no removed one; a new polygon may replace several removed
		// polygons and is listed under each.
		List2<Polygon> freshPolygons = new SmartList<>(addedPolygons);
		for (ReadOnlyPolygon removedPolygon : removedPolygons) {
			List2<Polygon> replacingPolygons = new SmartList<>();
			if (mode != PolygonizationMode.BLIND) {
				Geometry removedGeometry = getGeometry(removedPolygon);
				for (int i = 0; i < addedPolygons.size(); i++) {
					if (removedGeometry != null && overlap(removedGeometry,
							getGeometryWithoutHoles(addedFaces.get(i), holes.getOrDefault(addedFaces.get(i), Collections.emptyList())))) {
						replacingPolygons.add(addedPolygons.get(i));
						freshPolygons.remove(addedPolygons.get(i));
					}
				}
			}
			builder.addPolygonReplacement(removedPolygon, replacingPolygons);
		}
		if (!freshPolygons.isEmpty()) {
			// The null entry groups the new polygons that replace nothing.
			builder.addPolygonReplacement(null, freshPolygons);
		}
		polygonizableProject.synchronizePolygons(builder.build());
	}

	// ====== BOUNDS ====== //

	/**
	 * Creates the dummy segments closing the geometry along xMin, xMax and the substratum bottom.
	 */
	private List<Segment> createBoundSegments(List<Segment> segments) {
		List<Segment> boundSegments = new ArrayList<>();
		double xMin = polygonizableProject.getXMin();
		double xMax = polygonizableProject.getXMax();
		// Equal, reversed or NaN bounds give no dummy segment.
		if (!(xMin < xMax)) {
			return boundSegments;
		}
		List<Point> xMinPoints = getPointsOnVerticalLine(segments, xMin);
		List<Point> xMaxPoints = getPointsOnVerticalLine(segments, xMax);
		addVerticalBoundSegments(xMinPoints, segments, DummyLocation.X_MIN, boundSegments);
		addVerticalBoundSegments(xMaxPoints, segments, DummyLocation.X_MAX, boundSegments);

		double bottom = polygonizableProject.getSubstratumBottomCotation();
		// The bottom closure needs points on both lines and a bottom strictly below the lowest of
		// each; otherwise only the vertical dummies are returned.
		if (xMinPoints.isEmpty() || xMaxPoints.isEmpty() || Double.isNaN(bottom)
				|| !(bottom < xMinPoints.get(0).getY()) || !(bottom < xMaxPoints.get(0).getY())) {
			return boundSegments;
		}
		Project projectInstance = polygonizableProject.getProjectInstance();
		DummyPoint xMinBottomPoint = new DummyPoint(projectInstance, DummyLocation.X_MIN, new Point2D.Double(xMin, bottom));
		DummyPoint xMaxBottomPoint = new DummyPoint(projectInstance, DummyLocation.X_MAX, new Point2D.Double(xMax, bottom));
		// With the lowest points, these three segments close the substratum face: down xMin, along
		// the bottom, up xMax.
		boundSegments.add(new DummySegment(projectInstance, DummyLocation.X_MIN, xMinBottomPoint, xMinPoints.get(0)));
		boundSegments.add(new DummySegment(projectInstance, DummyLocation.BOTTOM, xMinBottomPoint, xMaxBottomPoint));
		boundSegments.add(new DummySegment(projectInstance, DummyLocation.X_MAX, xMaxPoints.get(0), xMaxBottomPoint));
		return boundSegments;
	}

	/**
	 * @return the ends of the segments lying on a vertical line, from the lowest to the highest
	 */
	private static List<Point> getPointsOnVerticalLine(List<Segment> segments, double x) {
		List<Point> points = new ArrayList<>();
		for (Segment segment : segments) {
			for (Point point : new Point[] { segment.getPoint1(), segment.getPoint2() }) {
				// Identity check: a point shared by several segments is listed once, while two
				// distinct points at the same place are both kept.
				if (Tools.areApproximatelyEqual(point.getX(), x, BOUND_TOLERANCE) && !containsIdentical(points, point)) {
					points.add(point);
				}
			}
		}
		// Sorting by ordinate makes consecutive entries neighbours on the line; List.sort is
		// stable, so equal ordinates keep their order.
		points.sort(Comparator.comparingDouble(Point::getY));
		return points;
	}

	private void addVerticalBoundSegments(List<Point> points, List<Segment> segments, DummyLocation location,
			List<Segment> boundSegments) {
		for (int i = 1; i < points.size(); i++) {
			Point point1 = points.get(i - 1);
			Point point2 = points.get(i);
			boolean joined = false;
			for (Segment segment : segments) {
				// Compared by identity, in both directions; neighbours already joined by a segment
				// need no dummy.
				if ((segment.getPoint1() == point1 && segment.getPoint2() == point2)
						|| (segment.getPoint1() == point2 && segment.getPoint2() == point1)) {
					joined = true;
					break;
				}
			}
			if (!joined) {
				boundSegments.add(new DummySegment(polygonizableProject.getProjectInstance(), location, point1, point2));
			}
		}
	}

	// ====== GRAPH ====== //

	/**
	 * @return the segments which are not bridges, i.e. which separate two faces
	 */
	private static List<Segment> removeBridges(List<Segment> segments) {
		Map<Point, List<Segment>> adjacency = getAdjacency(segments);
		Map<Point, Integer> discovery = new IdentityHashMap<>();
		Map<Point, Integer> low = new IdentityHashMap<>();
		Map<Segment, Boolean> bridges = new IdentityHashMap<>();
		int[] time = { 0 };
		// Iterative bridge search, so a long chain of segments cannot overflow the call stack.
		for (Point start : adjacency.keySet()) {
			if (discovery.containsKey(start)) {
				continue;
			}
			// Iterative depth-first search: each frame is a point, the segment reaching it and the
			// index of its next segment to explore
			List<Object[]> stack = new ArrayList<>();
			discovery.put(start, time[0]);
			low.put(start, time[0]++);
			stack.add(new Object[] { start, null, 0 });
			while (!stack.isEmpty()) {
				Object[] frame = stack.get(stack.size() - 1);
				Point point = (Point) frame[0];
				Segment parentSegment = (Segment) frame[1];
				int index = (Integer) frame[2];
				List<Segment> incident = adjacency.get(point);
				if (index < incident.size()) {
					frame[2] = index + 1;
					Segment segment = incident.get(index);
					// Only the very segment used to arrive is skipped, so a second segment between
					// the same two points counts as a back edge and neither is a bridge.
					if (segment == parentSegment) {
						continue;
					}
					Point other = segment.getPoint1() == point ? segment.getPoint2() : segment.getPoint1();
					if (discovery.containsKey(other)) {
						low.put(point, Math.min(low.get(point), discovery.get(other)));
					} else {
						discovery.put(other, time[0]);
						low.put(other, time[0]++);
						stack.add(new Object[] { other, segment, 0 });
					}
				} else {
					stack.remove(stack.size() - 1);
					if (parentSegment != null) {
						Point parent = (Point) stack.get(stack.size() - 1)[0];
						low.put(parent, Math.min(low.get(parent), low.get(point)));
						// No back edge from this subtree reaches the parent or above, so the
						// segment is a bridge; a dangling end D has low(D) equal to discovery(D).
						if (low.get(point) > discovery.get(parent)) {
							bridges.put(parentSegment, Boolean.TRUE);
						}
					}
				}
			}
		}
		List<Segment> result = new ArrayList<>();
		for (Segment segment : segments) {
			// A segment with the same point at both ends bounds no face and has no direction to
			// sort by.
			if (!bridges.containsKey(segment) && segment.getPoint1() != segment.getPoint2()) {
				result.add(segment);
			}
		}
		return result;
	}

	private static Map<Point, List<Segment>> getAdjacency(List<Segment> segments) {
		Map<Point, List<Segment>> adjacency = new IdentityHashMap<>();
		for (Segment segment : segments) {
			adjacency.computeIfAbsent(segment.getPoint1(), point -> new ArrayList<>()).add(segment);
			adjacency.computeIfAbsent(segment.getPoint2(), point -> new ArrayList<>()).add(segment);
		}
		return adjacency;
	}

	/**
	 * @return the connected part each point belongs to
	 */
	private static Map<Point, Integer> getComponents(List<Segment> segments) {
		Map<Point, List<Segment>> adjacency = getAdjacency(segments);
		Map<Point, Integer> components = new IdentityHashMap<>();
		int component = 0;
		for (Point start : adjacency.keySet()) {
			if (components.containsKey(start)) {
				continue;
			}
			List<Point> stack = new ArrayList<>();
			stack.add(start);
			components.put(start, component);
			while (!stack.isEmpty()) {
				Point point = stack.remove(stack.size() - 1);
				for (Segment segment : adjacency.get(point)) {
					Point other = segment.getPoint1() == point ? segment.getPoint2() : segment.getPoint1();
					if (!components.containsKey(other)) {
						components.put(other, component);
						stack.add(other);
					}
				}
			}
			component++;
		}
		return components;
	}

	/**
	 * Walks every side of every segment once: at each point, the walk goes on along the segment
	 * next clockwise after the one it came by, so that each cycle keeps its face on its left.
	 * Bounded faces come out counterclockwise (positive area), the outer boundary of each connected
	 * part clockwise (negative area).
	 */
	private static List<Cycle> traceCycles(List<Segment> segments) {
		Map<Point, List<Segment>> adjacency = getAdjacency(segments);
		// Segments around each point, sorted by counterclockwise angle
		for (Map.Entry<Point, List<Segment>> entry : adjacency.entrySet()) {
			Point point = entry.getKey();
			// atan2 ranges from -π to π, so each list runs counterclockwise starting from west.
			entry.getValue().sort(Comparator.comparingDouble(segment -> getAngle(point, segment)));
		}
		List<Cycle> cycles = new ArrayList<>();
		// A side is a segment walked from one of its points
		Map<Segment, boolean[]> walkedSides = new IdentityHashMap<>();
		for (Segment segment : segments) {
			walkedSides.put(segment, new boolean[2]);
		}
		for (Segment firstSegment : segments) {
			for (int side = 0; side < 2; side++) {
				if (walkedSides.get(firstSegment)[side]) {
					continue;
				}
				Cycle cycle = new Cycle();
				Segment segment = firstSegment;
				Point from = side == 0 ? firstSegment.getPoint1() : firstSegment.getPoint2();
				while (!walkedSides.get(segment)[segment.getPoint1() == from ? 0 : 1]) {
					walkedSides.get(segment)[segment.getPoint1() == from ? 0 : 1] = true;
					cycle.points.add(from);
					cycle.segments.add(segment);
					Point to = segment.getPoint1() == from ? segment.getPoint2() : segment.getPoint1();
					List<Segment> around = adjacency.get(to);
					int index = indexOfIdentical(around, segment);
					// The previous entry is the next one clockwise: with segments at 0°, 90° and
					// 180°, arriving by 90° (index 1) leaves by 0° (index 0).
					segment = around.get((index - 1 + around.size()) % around.size());
					from = to;
				}
				cycle.computeSignedArea();
				cycles.add(cycle);
			}
		}
		return cycles;
	}

	private static double getAngle(Point point, Segment segment) {
		Point other = segment.getPoint1() == point ? segment.getPoint2() : segment.getPoint1();
		return Math.atan2(other.getY() - point.getY(), other.getX() - point.getX());
	}

	private static int indexOfIdentical(List<?> list, Object object) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == object) {
				return i;
			}
		}
		return -1;
	}

	private static boolean containsIdentical(List<?> list, Object object) {
		return indexOfIdentical(list, object) >= 0;
	}

	/**
	 * A closed walk along segments.
	 */
	private static final class Cycle {
		final List<Point> points = new ArrayList<>();
		final List<Segment> segments = new ArrayList<>();
		double signedArea;
		private Geometry geometry;

		void computeSignedArea() {
			double sum = 0;
			for (int i = 0; i < points.size(); i++) {
				Point p1 = points.get(i);
				Point p2 = points.get((i + 1) % points.size());
				// Shoelace formula: the unit square (0,0), (1,0), (1,1), (0,1) sums to 2, so its
				// area is +1 counterclockwise.
				sum += p1.getX() * p2.getY() - p2.getX() * p1.getY();
			}
			signedArea = sum / 2;
		}

		/**
		 * @return the surface inside the walk (holes not removed)
		 */
		Geometry getGeometry() {
			if (geometry == null) {
				Coordinate[] coordinates = new Coordinate[points.size() + 1];
				for (int i = 0; i < points.size(); i++) {
					coordinates[i] = new Coordinate(points.get(i).getX(), points.get(i).getY());
				}
				coordinates[points.size()] = coordinates[0];
				LinearRing ring = ProjectUtils.GEOMETRY_FACTORY.createLinearRing(coordinates);
				// Only faces, with positive area, reach here, so the ring has at least three
				// points; buffer(0) turns a self-touching walk into a valid polygon.
				geometry = ProjectUtils.GEOMETRY_FACTORY.createPolygon(ring).buffer(0);
			}
			return geometry;
		}
	}

	// ====== COMPARISON ====== //

	/** Numbers standing for the points and segments, by identity */
	private final Map<Object, Integer> identities = new IdentityHashMap<>();

	private String getIdentity(Object object) {
		// Numbers follow the order of first use and last as long as this instance, so keys compare
		// only within one run.
		return Integer.toString(identities.computeIfAbsent(object, o -> identities.size()));
	}

	/**
	 * Gives a key equal for two rings of segments made of the same segments, dummy segments being
	 * compared by their points and dummy points by their location.
	 */
	private String getKey(Sequence<Segment> segments, Sequence<? extends Sequence<Segment>> holes) {
		StringBuilder key = new StringBuilder(getRingKey(segments));
		// Sorted hole keys make the key independent of the order of the holes.
		TreeSet<String> holeKeys = new TreeSet<>();
		for (Sequence<Segment> hole : holes) {
			holeKeys.add(getRingKey(hole));
		}
		for (String holeKey : holeKeys) {
			key.append('#').append(holeKey);
		}
		return key.toString();
	}

	private String getRingKey(Sequence<Segment> segments) {
		TreeSet<String> segmentKeys = new TreeSet<>();
		for (Segment segment : segments) {
			if (segment instanceof DummySegment) {
				String key1 = getPointKey(segment.getPoint1());
				String key2 = getPointKey(segment.getPoint2());
				// Dummies are new each run, so they are compared by their ends, sorted to ignore
				// direction, as in "D(0.0;-10.0)/P3".
				segmentKeys.add("D" + (key1.compareTo(key2) < 0 ? key1 + "/" + key2 : key2 + "/" + key1));
			} else {
				segmentKeys.add("S" + getIdentity(segment));
			}
		}
		return String.join(",", segmentKeys);
	}

	private String getPointKey(Point point) {
		// A dummy point is compared by its coordinates, since a new one is made each run.
		return point instanceof DummyPoint ? "(" + point.getX() + ";" + point.getY() + ")" : "P" + getIdentity(point);
	}

	private static Geometry getGeometry(ReadOnlyPolygon polygon) {
		try {
			// A polygon JTS cannot convert gives null and is replaced by nothing.
			return PolygonUtils.getJTSGeometryFrom(polygon).buffer(0);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return the surface inside a face, its holes removed
	 */
	private static Geometry getGeometryWithoutHoles(Cycle face, List<Cycle> faceHoles) {
		Geometry geometry = face.getGeometry();
		try {
			for (Cycle hole : faceHoles) {
				geometry = geometry.difference(hole.getGeometry());
			}
			return geometry;
		} catch (RuntimeException e) {
			// If subtracting a hole fails, the face is used with its holes still in it.
			return face.getGeometry();
		}
	}

	private static boolean overlap(Geometry geometry1, Geometry geometry2) {
		try {
			// The area must exceed 1E-6, so polygons that merely share an edge or a point do not
			// replace each other.
			return geometry1.intersection(geometry2).getArea() > OVERLAP_TOLERANCE;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
