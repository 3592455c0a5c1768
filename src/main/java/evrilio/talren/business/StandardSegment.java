/*
 * Models a straight segment between two distinct Point objects of a project and answers geometric,
 * adjacency, painting, comment and XML questions about it. Every geometric test goes through
 * getEquivalentLine, which builds a new Line2D from the points' current coordinates, so results
 * follow any later move of the points. Changes to the name or comments are reported to the owning
 * project through setAsModified. Ordering and equality compare the endpoint pairs after sorting
 * each pair with Point.compareTo, so endpoint order does not matter. exportToXML stores the
 * endpoints as indexes into the project's point list, and the nested importer resolves those
 * indexes back, so the points must be loaded before their segments.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.function.Supplier;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A standard segment is materialized by two points.
 */
public class StandardSegment implements Segment, Edge<Point>,
		XMLExportable<StandardSegment, StandardSegment.StandardSegmentImporter> {

	/**
	 * The project the segment belongs to.
	 */
	private final Project project;
	
	/**
	 * Unique serial of the segment.
	 */
	private final String serial;
	
	/**
	 * The user specified name for the segment.
	 */
	private String name;
	
	/**
	 * One of the two  points.
	 */
	private final Point point1;
	
	/**
	 * One of the two points.
	 */
	private final Point point2;
	
	/**
	 * The comments of this segment.
	 */
	private final List2<Comment> comments;
	
	/**
	 * Creates a new standard segment.
	 * 
	 * @param project
	 *            The project the segment belongs to.
	 * @param name
	 *            The user specified name for the segment.
	 * @param point1
	 *            One of the two points.
	 * @param point2
	 *            One of the two points.
	 */
	public StandardSegment(final Project project, final String name, final Point point1, final Point point2) {
		// The project is stored as given, while the serial is freshly generated here. The second
		// constructor takes the serial from its caller instead, as the XML importer does to keep a
		// segment's serial across save and load.
		this.project = project;
		this.serial = SerialGenerator.generateSerial();

		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;

		if (point1 == null) {
			throw new IllegalArgumentException("Point 1 must be not null");
		}
		this.point1 = point1;
		if (point2 == null) {
			throw new IllegalArgumentException("Point 2 must be not null");
		}
		this.point2 = point2;

		// This is an identity test: two different Point objects at the same coordinates are
		// accepted, and only passing the same instance twice is rejected.
		if (point1 == point2) {
			throw new IllegalArgumentException("Point 1 and 2 must be different (" + point1.getName() + ")");
		}

		// The comment list starts empty; addComment fills it at runtime, and the importer adds to
		// it directly.
		this.comments = new SmartList();
	}

	/**
	 * Creates a new standard segment.
	 * 
	 * @param project
	 *            The project the segment belongs to.
	 * @param serial
	 *            Unique serial of the segment.
	 * @param name
	 *            The user specified name for the segment.
	 * @param point1
	 *            One of the two points.
	 * @param point2
	 *            One of the two points.
	 */
	public StandardSegment(final Project project, final String serial, final String name, final Point point1,
			final Point point2) {
		this.project = project;
		// The serial is stored without any check, so the caller decides whether it is unique.
		this.serial = serial;

		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;

		if (point1 == null) {
			throw new IllegalArgumentException("Point 1 must be not null");
		}
		this.point1 = point1;
		if (point2 == null) {
			throw new IllegalArgumentException("Point 2 must be not null");
		}
		this.point2 = point2;

		// Same identity rule as in the first constructor: only the very same Point instance on
		// both ends is refused.
		if (point1 == point2) {
			throw new IllegalArgumentException("Point 1 and 2 must be different");
		}

		this.comments = new SmartList();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Project getProject() {
		return this.project;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSerial() {
		return this.serial;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getClassName() {
		return Resource.getLabel("segment");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setName(final String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		// The project is marked modified only when the name really changes, so renaming to the
		// same text leaves its modified state alone.
		if (!this.name.equals(name)) {
			this.project.setAsModified(this, null);
		}
		this.name = name;
		this.refresh();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getPoint1() {
		return this.point1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getVertex1() {
		return this.getPoint1();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getPoint2() {
		return this.point2;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getVertex2() {
		return this.getPoint2();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point2D getCenter() {
		// This is the midpoint of the two endpoints; for example, (0,0) and (4,2) give (2,1).
		return new Point2D.Double((this.point1.getX() + this.point2.getX()) / 2.0d,
				(this.point1.getY() + this.point2.getY()) / 2.0d);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getLength() {
		// The length is the Euclidean distance from point1 to point2's current Point2D, so it is
		// zero when two distinct points share coordinates.
		return this.point1.distance(this.point2.getPoint2D());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point2D getNearestPointOf(final Point2D point) {
		return SegmentUtils.getNearestPointOnSegment(this, point);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPointOnEdge(final Point2D point) {
		return this.isPointOnSegment(point);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPointOnSegment(final Point2D point) {
		// The tolerance applied is the one SegmentUtils uses for the two-argument form; the
		// overloads below pass an explicit threshold instead.
		return SegmentUtils.isPointOnSegment(point, this.getEquivalentLine());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPointOnSegment(final Vertex point) {
		return SegmentUtils.isPointOnSegment(point, this.getEquivalentLine());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPointOnSegment(final Point2D point, final double threshold) {
		return SegmentUtils.isPointOnSegment(point, this.getEquivalentLine(), threshold);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPointOnSegment(final Vertex point, final double threshold) {
		return SegmentUtils.isPointOnSegment(point, this.getEquivalentLine(), threshold);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean collinearlyIntersects(final Segment anotherSegment) {
		// This shortcut covers segments with the same endpoints in either order, because equals
		// compares sorted endpoint pairs.
		if (this.equals(anotherSegment)) {
			return true;
		}
		// (another segment) |--------------|
		// ( this ) |--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint1())
				&& anotherSegment.isPointOnSegment(this.point2)
				&& !this.point2.equals(anotherSegment.getPoint1())) {
			// The four tests ending here detect a partial overlap: an end of each segment lies on
			// the other, and the equals check drops the case where those two ends coincide. For
			// example, this (0,0)-(4,0) and another (2,0)-(6,0) match, while (0,0)-(2,0) and
			// (2,0)-(4,0), which only meet end to end, do not.
			return true;
		}
		// ( this ) |--------------|
		// (another) |--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint1())
				&& anotherSegment.isPointOnSegment(this.point1)
				&& !this.point1.equals(anotherSegment.getPoint1())) {
			return true;
		}
		// (another segment) |--------------|
		// ( this ) |--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint2())
				&& anotherSegment.isPointOnSegment(this.point2)
				&& !this.point2.equals(anotherSegment.getPoint2())) {
			return true;
		}
		// ( this ) |--------------|
		// (another) |--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint2())
				&& anotherSegment.isPointOnSegment(this.point1)
				&& !this.point1.equals(anotherSegment.getPoint2())) {
			return true;
		}

		// ( this ) |--------------|
		// (another segment (too small)) |--------------|
		// or ( this ) |--------------|
		// (another segment (same size))|--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint1()) && this.isPointOnSegment(anotherSegment.getPoint2())) {
			// Reached when both ends of the other segment lie on this one, so the other is
			// contained in this segment or covers exactly the same span.
			return true;
		}
		// ( this ) |--------------|
		// (another segment (too big)) |--------------|
		// or ( this ) |--------------|
		// (another segment (same size))|--------------|
		if (anotherSegment.isPointOnSegment(this.point1) && anotherSegment.isPointOnSegment(this.point2)) {
			// Reached when both ends of this segment lie on the other, so this segment is
			// contained in it.
			return true;
		}
		// Segments that only touch at a shared end, or that cross at a single interior point, fall
		// through to false.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean strictlyIntersects(final Segment anotherSegment) {
		// ( this ) |--------------|
		// (another ) |--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint1())) {
			// If any endpoint of either segment touches the other segment, the crossing is not
			// strict. Only crossings between the two interiors reach intersects; for example,
			// (0,0)-(4,4) and (0,4)-(4,0) cross at (2,2) and return true.
			return false;
		}
		// ( this ) |--------------|
		// (another ) |--------------|
		if (this.isPointOnSegment(anotherSegment.getPoint2())) {
			return false;
		}
		// ( this ) |--------------|
		// (another ) |--------------|
		if (anotherSegment.isPointOnSegment(this.point1)) {
			return false;
		}
		// ( this ) |--------------|
		// (another ) |--------------|
		if (anotherSegment.isPointOnSegment(this.point2)) {
			return false;
		}
		return this.intersects(anotherSegment);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean strictlyIntersects(final Line2D anotherSegment) {
		// ( this ) |--------------|
		// (another ) |--------------|
		if (this.isPointOnSegment(anotherSegment.getP1())) {
			// A Line2D has no isPointOnSegment, so this segment's own endpoints are tested against
			// it with Line2D.ptSegDist and a fixed 0.001 distance instead.
			return false;
		}
		// ( this ) |--------------|
		// (another ) |--------------|
		if (this.isPointOnSegment(anotherSegment.getP2())) {
			return false;
		}
		// ( this ) |--------------|
		// (another ) |--------------|
		if (anotherSegment.ptSegDist(this.point1.getPoint2D()) < 0.001D) {
			return false;
		}
		// ( this ) |--------------|
		// (another ) |--------------|
		if (anotherSegment.ptSegDist(this.point2.getPoint2D()) < 0.001D) {
			return false;
		}
		return this.intersects(anotherSegment);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean intersects(final Segment anotherSegment) {
		// Line2D.intersectsLine also reports touching ends and collinear overlaps as
		// intersections.
		return this.getEquivalentLine().intersectsLine(anotherSegment.getEquivalentLine());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean intersects(final Line2D anotherSegment) {
		return this.getEquivalentLine().intersectsLine(anotherSegment);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point2D getIntersectionPoint(final Segment anotherSegment) {
		if (!this.intersects(anotherSegment)) {
			// Returning null when the segments do not meet lets callers test the result instead of
			// calling intersects first.
			return null;
		}
		final RobustLineIntersector lineIntersector = new RobustLineIntersector();
		lineIntersector.computeIntersection(new Coordinate(this.point1.getX(), this.point1.getY()),
				new Coordinate(this.point2.getX(), this.point2.getY()), new Coordinate(anotherSegment.getPoint1()
						.getX(), anotherSegment.getPoint1().getY()), new Coordinate(anotherSegment.getPoint2().getX(),
						anotherSegment.getPoint2().getY()));
		// Only the first intersection is returned. For collinear overlapping segments the JTS
		// intersector yields two points, and the second one is ignored here.
		final Coordinate intersection = lineIntersector.getIntersection(0);
		return new Point2D.Double(intersection.x, intersection.y);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getOtherPoint(final Point point) {
		// Dummy points at the same dummy location are considered equal
		boolean p1Equality = point == this.point1;
		// Two different DummyPoint objects count as the same endpoint when their getDummyLocation
		// values compare equal with ==.
		if (!p1Equality && point instanceof DummyPoint && this.point1 instanceof DummyPoint) {
			if (((DummyPoint) point).getDummyLocation() == ((DummyPoint) this.point1).getDummyLocation()) {
				p1Equality = true;
			}
		}
		boolean p2Equality = point == this.point2;
		if (!p2Equality && point instanceof DummyPoint && this.point2 instanceof DummyPoint) {
			if (((DummyPoint) point).getDummyLocation() == ((DummyPoint) this.point2).getDummyLocation()) {
				p2Equality = true;
			}
		}

		// A point that matches neither endpoint, by identity or by dummy location, is rejected
		// here.
		if (!p1Equality && !p2Equality) {
			throw new IllegalArgumentException("Point is not on this segment");
		}

		// The same matching tests are repeated to choose the result. A match with point1 returns
		// point2, otherwise point1 is returned. If a dummy point matches both ends, the point1
		// match wins and point2 is returned.
		if ((point != this.point1) && !(point instanceof DummyPoint && this.point1 instanceof DummyPoint
				&& ((DummyPoint) point).getDummyLocation() == ((DummyPoint) this.point1).getDummyLocation())) {
			if ((point != this.point2) && !(point instanceof DummyPoint && this.point2 instanceof DummyPoint
					&& ((DummyPoint) point).getDummyLocation() == ((DummyPoint) this.point2).getDummyLocation())) {
				throw new IllegalArgumentException("Unknown point");
			}
			else {
				return this.point1;
			}
		}
		return this.point2;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getOtherVertex(final Point point) {
		return this.getOtherPoint(point);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<ReadOnlyPolygon> getLinkedPolygons(final boolean acceptSubstratum) {
		// Looks through every polygon of the owning project.
		return this.getLinkedPolygons(this.project::getPolygons, acceptSubstratum);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<ReadOnlyPolygon> getLinkedPolygons(final Supplier<Sequence<? extends ReadOnlyPolygon>> polygonsProvider, final boolean acceptSubstratum) {
		// A polygon is linked when its outer boundary, or any of its hole boundaries, contains
		// this segment according to contains2. The break after a hole match keeps each polygon in
		// the result at most once.
		final List2<ReadOnlyPolygon> polygons = new SmartList();
		for (final ReadOnlyPolygon polygon : polygonsProvider.get()) {
			// Substratum polygons are skipped unless the caller asks for them.
			if (!acceptSubstratum && polygon.isSubstratumPolygon()) {
				continue;
			}
			if (polygon.getSegments().contains2(this)) {
				polygons.add(polygon);
			} else {
				for (final Sequence<Segment> hole : polygon.getInnerSegments()) {
					if (hole.contains2(this)) {
						polygons.add(polygon);
						break;
					}
				}
			}
		}
		return polygons;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<ReadOnlyPolygon> getLinkedEnabledPolygons(final ReadOnlyStage stage, final boolean acceptSubstratum) {
		return this.getLinkedEnabledPolygons(stage, this.project::getPolygons, acceptSubstratum);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<ReadOnlyPolygon> getLinkedEnabledPolygons(final ReadOnlyStage stage, final Supplier<Sequence<? extends ReadOnlyPolygon>> polygonsProvider, final boolean acceptSubstratum) {
		final List2<ReadOnlyPolygon> polygons = new SmartList();
		for (final ReadOnlyPolygon polygon : polygonsProvider.get()) {
			// This also skips polygons that the given stage does not enable, so a null stage is
			// not allowed here.
			if ((!acceptSubstratum && polygon.isSubstratumPolygon()) || !stage.isPolygonEnabled(polygon)) {
				continue;
			}
			if (polygon.getSegments().contains2(this)) {
				polygons.add(polygon);
			} else {
				for (final Sequence<Segment> hole : polygon.getInnerSegments()) {
					if (hole.contains2(this)) {
						polygons.add(polygon);
						break;
					}
				}
			}
		}
		return polygons;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReadOnlyPolygon getUnderPolygon(final ReadOnlyStage stage) {
		return this.getUnderPolygon(stage, this.project);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReadOnlyPolygon getUnderPolygon(final ReadOnlyStage stage, final ReadOnlyProject project) {
		// With no stage, all polygons are considered. Substratum polygons are accepted in both
		// cases.
		final Sequence<ReadOnlyPolygon> linkedPolygons;
		if (stage != null) {
			linkedPolygons = this.getLinkedEnabledPolygons(stage, project::getPolygons, true);
		} else {
			linkedPolygons = this.getLinkedPolygons(project::getPolygons, true);
		}
		if (linkedPolygons.isEmpty()) {
			return null;
		}
		if (linkedPolygons.size() == 1) {
			// A segment linked to a single polygon is simply under that polygon.
			return linkedPolygons.getFirst();
		}

		// The segment is vertical, impossible to determine its
		// polygon
		if (this.point1.getX() == this.point2.getX()) {
			// For a vertical segment, a point shifted in y stays on the segment itself and cannot
			// tell the polygons apart, so the first linked polygon is returned.
			return linkedPolygons.getFirst();
		}

		// The probe point is the midpoint moved 0.001 towards smaller y; for example,
		// (0,10)-(4,10) gives (2, 9.999). Only the first two linked polygons are tested, even when
		// there are more.
		final Point2D searchPoint = new Point2D.Double((this.point1.getX() + this.point2.getX()) / 2,
				(this.point1.getY() + this.point2.getY()) / 2 - 0.001d);
		if (linkedPolygons.getFirst().getPolygonArea().contains(searchPoint)) {
			return linkedPolygons.getFirst();
		}
		if (linkedPolygons.get(1).getPolygonArea().contains(searchPoint)) {
			return linkedPolygons.get(1);
		}
		Common.getLogger().warn(
				"None of the two linked polygons is under this segment (" + this.getName() + ")");
		// When neither polygon contains the probe point, a warning is logged and the first polygon
		// is returned anyway.
		return linkedPolygons.getFirst();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getDifferentialArea(final double referenceY, final boolean reversed) {
		// The result is the absolute area between this segment and the horizontal line y =
		// referenceY, taken over the segment's x extent.
		final double xLength = Math.abs(this.point1.getX() - this.point2.getX());
		if (xLength == 0.0d) {
			// A vertical segment has no x extent, and this fixed small positive value is returned
			// instead of zero.
			return 0.0001d;
		}

		// Case 1
		// (this) ------------
		// / \
		// / \
		// / \
		// reference ----------------//------\-----------------
		// / \
		// / \
		// ----------------------------------------------------
		//

		// Case 2
		// ----------------------------------------------------
		// \ /
		// \ /
		// \ /
		// reference ----------------\------/-----------------
		// \ /
		// \ /
		// (this) ------------
		//
		double area = 0;
		if (reversed) {
			// Both branches reach the mean y of the segment times xLength. For (0,5)-(4,7) with
			// referenceY 1, the non-reversed path gives (5-1)*4 + 2*4/2 = 20, and the reversed
			// path gives (7-1)*4 - 2*4/2 = 20.
			area += (Math.max(this.point1.getY(), this.point2.getY()) - referenceY) * xLength;
		} else {
			area += (Math.min(this.point1.getY(), this.point2.getY()) - referenceY) * xLength;
		}
		if (reversed) {
			area -= Math.abs(this.point1.getY() - this.point2.getY()) * xLength / 2.0d;
		} else {
			area += Math.abs(this.point1.getY() - this.point2.getY()) * xLength / 2.0d;
		}
		return Math.abs(area);
	}
	
	/**
	 * No impact for this kind of objects.
	 */
	@Override
	public void refresh() {
		// Nothing to do in this case
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final Segment segment) {
		if (segment == null) {
			// A null segment sorts before every segment, so any non-null segment compares greater.
			return 1;
		}

		final Point[] thisPoints;
		// Each pair of endpoints is first put in Point.compareTo order, so (A,B) and (B,A) produce
		// the same array. The lower endpoints are compared first, and the higher ones only break a
		// tie.
		if (this.point1.compareTo(this.point2) > 0) {
			thisPoints = new Point[] { this.point2, this.point1 };
		} else {
			thisPoints = new Point[] { this.point1, this.point2 };
		}
		final Point[] oPoints;
		if (segment.getPoint1().compareTo(segment.getPoint2()) > 0) {
			oPoints = new Point[] { segment.getPoint2(), segment.getPoint1() };
		} else {
			oPoints = new Point[] { segment.getPoint1(), segment.getPoint2() };
		}

		final int minPointsCompareValue = thisPoints[0].compareTo(oPoints[0]);
		if (minPointsCompareValue == 0) {
			return thisPoints[1].compareTo(oPoints[1]);
		}
		return minPointsCompareValue;
	}
	
	/**
	 * {@inheritDoc}
	 * Note that the implementation of equals accepts to compare two
	 * {@link Segment} objects (not only instances of {@link StandardSegment}).
	 */
	@Override
	public boolean equals(final Object o) {
		// Any Segment implementation can be equal to this one when its sorted endpoint pair
		// compares equal.
		if (!(o instanceof Segment)) {
			return false;
		}

		return this.compareTo((Segment) o) == 0;
	}
	
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldActuallyPaint() {
		// Uses the project's current stage and that stage's current situation, and passes null for
		// both when there is no current stage.
		return this.shouldActuallyPaint(this.project.getCurrentStage(), this.project.getCurrentStage() != null ? this.project.getCurrentStage().getCurrentSituation() : null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldActuallyPaint(final ReadOnlyStage stage, final ReadOnlySituation situation) {
		if (stage == null || situation == null) {
			// With no stage or situation to judge from, the segment is always painted.
			return true;
		}
		boolean paint;
		final Sequence<ReadOnlyPolygon> linkedEnabledPolygons = this.getLinkedEnabledPolygons(stage, true);
		if (linkedEnabledPolygons.isEmpty()) {
			// With no enabled polygon on either side, the segment is hidden.
			paint = false;
		} else if (linkedEnabledPolygons.size() == 1) {
			paint = true;
		} else if (linkedEnabledPolygons.size() == 2) {
			// A boundary between two enabled polygons is painted only when the two polygons have
			// different soil layer objects (compared by identity), so a seam inside one layer is
			// hidden. One polygon, or more than two, always paints.
			paint = stage.getAffectedSoilLayerForPolygon(linkedEnabledPolygons.getFirst()) != stage
					.getAffectedSoilLayerForPolygon(linkedEnabledPolygons.get(1));
		} else {
			paint = true;
		}
		return paint;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
		if (!this.shouldActuallyPaint()) {
			// A hidden segment adds nothing to the bounds; a painted one adds its line from point1
			// to point2.
			return new DefaultGraphicalBounds(true);
		}
		return new DefaultGraphicalBounds(true).setAsUnionWithLine(this.point1.getPoint2D(), this.point2.getPoint2D());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
		if (!this.shouldActuallyPaint()) {
			return new NullSelectionBounds();
		}
		// factor is the snap step divided by the segment's on-screen length. For example, step 5,
		// length 100 and zoom 1 give 0.05. Above 0.5 the segment is shorter than two snap steps on
		// screen and is not selectable. A zero-length segment gives an infinite factor and is also
		// left out.
		final double factor = this.project.getSnapToGeometryStep() / (this.getLength() * paintInfo.getZoomFactor());
		if (factor > 0.5D) {
			return new NullSelectionBounds();
		}
		// The ends of the selection zone are barycenters of the two endpoints with swapped weights
		// factor and 1 - factor, and the zone's width is the snap step scaled by the zoom.
		return new SegmentSelectionBounds(Tools.getBarycenter(this.point1.getPoint2D(), factor,
				this.point2.getPoint2D(), 1.0D - factor), Tools.getBarycenter(this.point1.getPoint2D(), 1.0D - factor,
				this.point2.getPoint2D(), factor), this.project.getSnapToGeometryStep()
				/ paintInfo.getZoomFactor());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Line2D getEquivalentLine() {
		// A new Line2D is built on each call, so it always reflects the current point coordinates,
		// and changing it does not move the points.
		return new Line2D.Double(this.point1.getX(), this.point1.getY(), this.point2.getX(), this.point2.getY());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPaintName() {
		return Resource.getLabel("segment") + " " + this.name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Comment getComment(final int index) {
		return this.comments.get(index);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<Comment> getComments() {
		// Callers receive a clone of the list, so changing the returned sequence does not change
		// this segment's comments.
		return this.comments.cloneSequence();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		// Unlike getComments, this returns the live list itself.
		return this.comments;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCommentCount() {
		return this.comments.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addComment(final Comment comment) {
		// Appends the comment after the existing ones.
		this.addComment(comment, this.comments.size());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addComment(final Comment comment, final int index) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		// The comment is inserted first and the project is marked modified afterwards, so an
		// insert that throws leaves the modified state untouched.
		this.comments.add(index, comment);
		this.project.setAsModified(this, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeComment(final int index) {
		// Removal by index always marks the project modified, while removal by object does so only
		// when something was actually removed.
		this.comments.remove(index);
		this.project.setAsModified(this, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeComment(final Comment comment) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		if (this.comments.remove(comment)) {
			this.project.setAsModified(this, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeComments() {
		// Clearing an already empty list does not mark the project modified.
		if (!this.comments.isEmpty()) {
			this.project.setAsModified(this, null);
		}
		this.comments.clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point2D getAnchorForComments() {
		return this.getCenter();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ControlSet getControls(final ControlSet controlSet) {
		// A segment adds no controls and hands the given set back unchanged.
		return controlSet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
		// Every modification reported for a segment invalidates result files, and the four methods
		// below likewise always clear their derived data.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage, final Modification modification) {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation, final Modification modification) {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAsModified(final ModificationSource source, final Modification modification) {
		// Modifications are forwarded unchanged to the owning project.
		this.project.setAsModified(source, modification);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SmartElement exportToXML(final String elementName) {
		final SmartElement element = new DefaultSmartElement(elementName);
		// The type attribute holds the simple class name, and technicalSupport is a readable label
		// that the importer below does not read back.
		element.setAttribute2("type", this.getClass().getSimpleName());
		element.setAttribute2("name", this.name);
		element.setAttribute2("technicalSupport",
				"entre point " + this.point1.getName() + " et point " + this.point2.getName());
		// Endpoints are written as their indexes in the project's point list, so both points must
		// be in that list when the segment is exported.
		element.setAttribute2("point1", this.project.getPoints().indexOf2(this.point1));
		element.setAttribute2("point2", this.project.getPoints().indexOf2(this.point2));
		element.setAttribute2("serial", this.serial);
		for (final Comment comment : this.comments) {
			// Each comment becomes a child element named "comment", which the importer reads back
			// with getChildren2.
			element.addContent2(comment, "comment");
		}
		return element;
	}
	
	/**
	 * Loads {@link StandardSegment} objects from XML format.
	 */
	public static class StandardSegmentImporter implements XMLImporter<StandardSegment> {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public StandardSegment importFromXML(final SmartElement element, final ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// The container must already hold the project under the "project" key, and the
			// project's points must already be loaded, because endpoints are resolved by index.
			final Project project = (Project) referenceContainer.getReference("project");
			// An element without a serial attribute gets a freshly generated serial.
			final String serial = element.getAttributeValue2("serial", SerialGenerator.generateSerial());
			final StandardSegment segment = new StandardSegment(project, serial, element
					.getAttributeValue2("name"), project
					.getPoint(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1")),
					project
					.getPoint(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2")));
			// The segment is registered as "commentable" before its comments are imported, so the
			// comment importers can refer to it.
			referenceContainer.addReference("commentable", segment);
			for (final SmartElement commentElement : element.getChildren2("comment")) {
				final String type;
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					// A comment element without a type attribute is read as a StandardComment.
					type = StandardComment.class.getSimpleName();
				}
				final Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type,
						commentElement, referenceContainer);
				// When no importer matches the type, the comment is dropped and a warning is
				// logged, so loading goes on.
				if (comment != null) {
					// Adding to the field directly, instead of calling addComment, avoids marking
					// the project modified while it is being loaded.
					segment.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			return segment;
		}
	}
}
