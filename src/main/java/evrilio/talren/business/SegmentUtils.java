/*
 * Static geometry helpers for segments that combine java.awt.geom types with JTS. Overloads accept
 * Vertex, Point2D, Line2D, Segment or raw coordinates and pass them down to one coordinate-based
 * method per operation. The shorter forms supply ProjectUtils.GEOMETRY_FACTORY as the default
 * factory. The operations build two-point LineStrings, find the nearest point on a segment, test
 * whether a point lies on a segment within a distance, intersect two segments, convert AWT paths
 * to JTS coordinates and propose the next numeric segment name. A comparator orders segments by
 * name, with numeric names first.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Comparator;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.geom.impl.CoordinateArraySequenceFactory;
import org.locationtech.jts.operation.distance.DistanceOp;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public final class SegmentUtils {

    /**
     * Names that parse as ints sort before all other names and compare numerically, so "2"
     * precedes "10" (2 - 10 = -8), where plain string order would put "10" first. Two names that
     * are not ints compare with String.compareTo, so "A" precedes "B", and any numeric name
     * precedes "A".
     */
    public static final Comparator<Segment> SEGMENT_NAME_COMPARATOR = new Comparator<Segment>() {

        @Override
        public int compare(Segment o1, Segment o2) {
            int number1;
            boolean isNumber1;
            // Names such as "1.5" or " 3" fail Integer.parseInt and are treated as text.
            try {
                number1 = Integer.parseInt(o1.getName());
                isNumber1 = true;
            }
            catch (NumberFormatException e) {
                number1 = 0;
                isNumber1 = false;
            }

            int number2;
            boolean isNumber2;
            try {
                number2 = Integer.parseInt(o2.getName());
                isNumber2 = true;
            }
            catch (NumberFormatException e) {
                number2 = 0;
                isNumber2 = false;
            }

            if (isNumber1) {
                if (isNumber2) {
                    return number1 - number2;
                }
                else {
                    return -1;
                }
            }
            else {
                if (isNumber2) {
                    return 1;
                }
                else {
                    return o1.getName().compareTo(o2.getName());
                }
            }
        }
    };


    /**
     * All members are static, so the class is never instantiated.
     */
    private SegmentUtils() {
        // Nothing to do
    }

    // -----------------------------------------------------------------------
    // Line strings and nearest points
    // -----------------------------------------------------------------------

    public static LineString createLineString(Vertex point1, Vertex point2) {
        return createLineString(point1, point2, ProjectUtils.GEOMETRY_FACTORY);
    }

    public static LineString createLineString(Vertex point1, Vertex point2, GeometryFactory geometryFactory) {
        return createLineString(point1.getX(), point1.getY(), point2.getX(), point2.getY(), geometryFactory);
    }

    public static LineString createLineString(double x1, double y1, double x2, double y2) {
        return createLineString(x1, y1, x2, y2, ProjectUtils.GEOMETRY_FACTORY);
    }

    /**
     * Builds the two-point LineString directly from a coordinate sequence; every other
     * createLineString overload ends here.
     */
    public static LineString createLineString(double x1, double y1, double x2, double y2, GeometryFactory geometryFactory) {
        return new LineString(
                CoordinateArraySequenceFactory.instance().create(new Coordinate[] {new Coordinate(x1, y1), new Coordinate(x2, y2)}),
                geometryFactory);
    }

    public static Point2D getNearestPointOnSegment(Line2D line, Point2D point) {
        return getNearestPointOnSegment(line, point, ProjectUtils.GEOMETRY_FACTORY);
    }

    public static Point2D getNearestPointOnSegment(Line2D line, Point2D point, GeometryFactory geometryFactory) {
        return getNearestPointOnSegment(line.getP1(), line.getP2(), point, geometryFactory);
    }

    public static Point2D getNearestPointOnSegment(Point2D linePoint1, Point2D linePoint2, Point2D point) {
        return getNearestPointOnSegment(linePoint1, linePoint2, point, ProjectUtils.GEOMETRY_FACTORY);
    }

    public static Point2D getNearestPointOnSegment(Point2D linePoint1, Point2D linePoint2, Point2D point, GeometryFactory geometryFactory) {
        return getNearestPointOnSegment(linePoint1.getX(), linePoint1.getY(), linePoint2.getX(), linePoint2.getY(), point, geometryFactory);
    }

    public static Point2D getNearestPointOnSegment(Vertex linePoint1, Vertex linePoint2, Point2D point) {
        return getNearestPointOnSegment(linePoint1, linePoint2, point, ProjectUtils.GEOMETRY_FACTORY);
    }

    public static Point2D getNearestPointOnSegment(Vertex linePoint1, Vertex linePoint2, Point2D point, GeometryFactory geometryFactory) {
        return getNearestPointOnSegment(linePoint1.getX(), linePoint1.getY(), linePoint2.getX(), linePoint2.getY(), point, geometryFactory);
    }

    public static Point2D getNearestPointOnSegment(double x1, double y1, double x2, double y2, Point2D point) {
        return getNearestPointOnSegment(x1, y1, x2, y2, point, ProjectUtils.GEOMETRY_FACTORY);
    }

    /**
     * DistanceOp.nearestPoints returns one coordinate on each input geometry, in argument order,
     * so index 0 is the point on the segment. The result is clamped to the segment's ends: for
     * segment (0,0)-(10,0), point (3,4) gives (3,0) and point (12,5) gives (10,0).
     */
    public static Point2D getNearestPointOnSegment(double x1, double y1, double x2, double y2, Point2D point, GeometryFactory geometryFactory) {
        LineString lineString = createLineString(x1, y1, x2, y2, geometryFactory);
        Coordinate[] closestPoints = DistanceOp.nearestPoints(
                lineString,
                new org.locationtech.jts.geom.Point(
                        new CoordinateArraySequence(new Coordinate[] {new Coordinate(point.getX(), point.getY())}),
                        geometryFactory));
        return new Point2D.Double(closestPoints[0].x, closestPoints[0].y);
    }

    public static Point2D getNearestPointOnSegment(Segment segment, Point2D point) {
        return getNearestPointOnSegment(segment, point, ProjectUtils.GEOMETRY_FACTORY);
    }

    public static Point2D getNearestPointOnSegment(Segment segment, Point2D point, GeometryFactory geometryFactory) {
        return getNearestPointOnSegment(segment.getPoint1(), segment.getPoint2(), point, geometryFactory);
    }

    // -----------------------------------------------------------------------
    // Point on segment
    // -----------------------------------------------------------------------

    public static boolean isPointOnSegment(Point2D point, Line2D segment) {
        // The default tolerance is 0.003, in the same units as the coordinates.
        return isPointOnSegment(point, segment, 0.003);
    }

    public static boolean isPointOnSegment(Vertex point, Line2D segment) {
        return isPointOnSegment(point, segment, 0.003);
    }

    public static boolean isPointOnSegment(Point2D point, Line2D segment, double threshold) {
        // ptSegDist measures to the finite segment, not the infinite line. For segment
        // (0,0)-(10,0), the point (5,0.002) passes, and so does (10.002,0), which is 0.002 past
        // the end, while (11,0) fails.
        return segment.ptSegDist(point) <= threshold;
    }

    public static boolean isPointOnSegment(Vertex point, Line2D segment, double threshold) {
        return segment.ptSegDist(point.getPoint2D()) <= threshold;
    }

    // -----------------------------------------------------------------------
    // Intersections
    // -----------------------------------------------------------------------

    public static Point2D getIntersectionPoint(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
        return getIntersectionPoint(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY());
    }

    public static Point2D getIntersectionPoint(Point2D p1, Point2D p2, Point2D p3, Point2D p4, boolean needToBeProper) {
        return getIntersectionPoint(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY(), needToBeProper);
    }

    public static Point2D getIntersectionPoint(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        // Without the proper flag, touching at an endpoint or overlapping counts as an
        // intersection.
        return getIntersectionPoint(x1, y1, x2, y2, x3, y3, x4, y4, false);
    }

    public static Point2D getIntersectionPoint(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4,
            boolean needToBeProper) {
        // A new intersector is created for each call, so no state is kept between calls.
        RobustLineIntersector lineIntersector = new RobustLineIntersector();
        lineIntersector.computeIntersection(new Coordinate(x1, y1), new Coordinate(x2, y2), new Coordinate(x3, y3), new Coordinate(x4, y4));
        if (!lineIntersector.hasIntersection()) {
            return null;
        }
        // isProper is false when the segments meet at an endpoint of either one or overlap
        // collinearly. For example, (0,0)-(10,0) and (5,0)-(5,5) meet at (5,0), an endpoint of the
        // second, so this returns null here but returns (5,0) when the flag is false.
        if (needToBeProper && !lineIntersector.isProper()) {
            return null;
        }
        // For a collinear overlap JTS reports two points, and only the first is returned.
        Coordinate intersection = lineIntersector.getIntersection(0);
        Point2D intersectionPoint = new Point2D.Double(intersection.x, intersection.y);

        // These checks also reject a point lying within 1e-5 on both axes of any of the four
        // endpoints, even when JTS classed it as proper. An example is a crossing at (0.000001,5)
        // of a segment that starts at (0,5).
        if (needToBeProper) {
            // Ignore intersection point if it is on point of line 1
            if (Math.abs(intersectionPoint.getX() - x1) < 1.e-5 && Math.abs(intersectionPoint.getY() - y1) < 1.e-5) {
                return null;
            }
            if (Math.abs(intersectionPoint.getX() - x2) < 1.e-5 && Math.abs(intersectionPoint.getY() - y2) < 1.e-5) {
                return null;
            }
            // Ignore intersection point if it is on point of line 2
            if (Math.abs(intersectionPoint.getX() - x3) < 1.e-5 && Math.abs(intersectionPoint.getY() - y3) < 1.e-5) {
                return null;
            }
            if (Math.abs(intersectionPoint.getX() - x4) < 1.e-5 && Math.abs(intersectionPoint.getY() - y4) < 1.e-5) {
                return null;
            }
        }

        return intersectionPoint;
    }

    // -----------------------------------------------------------------------
    // Misc.
    // -----------------------------------------------------------------------

    public static String getNextValidNumber(int offset) {
        // Takes the segments from the project returned by ProjectUtils.getProject().
        return getNextValidNumber(offset, ProjectUtils.getProject());
    }

    /**
     * Non-numeric names are skipped, and maxNumber starts at 0, so negative numbers never raise
     * it. Names "3", "7" and "A" with offset 2 give 7 + 2 + 1 = "10"; a project with no numeric
     * names gives offset + 1.
     */
    public static String getNextValidNumber(int offset, ReadOnlyProject project) {
        int maxNumber = 0;
        for (Segment segment : project.getSegments()) {
            try {
                int i = Integer.parseInt(segment.getName());
                if (i > maxNumber) {
                    maxNumber = i;
                }
            }
            catch (NumberFormatException e) {
                // Not a number : ignore it
            }
        }
        return "" + (maxNumber + offset + 1);
    }

    /**
     * Returns a JTS coordinates sequence from the specified edge.
     * <p>
     * A Path2D object is created from the two vertices of the edge and then converted.
     *
     * @param edge The edge to convert.
     * @return A JTS coordinates sequence holding the two vertices of the edge.
     */
    public static Sequence<Coordinate> getJTSCoordinatesFrom(Edge<?> edge) {
        // Create path
        Path2D path = new Path2D.Double();
        path.moveTo(edge.getVertex1().getX(), edge.getVertex1().getY());
        path.lineTo(edge.getVertex2().getX(), edge.getVertex2().getY());
        return getJTSCoordinatesFrom(path);
    }

    public static Sequence<Coordinate> getJTSCoordinatesFrom(Path2D path) {
        // A null transform passes the path's coordinates through unchanged.
        return getJTSCoordinatesFrom(path.getPathIterator(null));
    }

    public static Sequence<Coordinate> getJTSCoordinatesFrom(PathIterator pathIterator) {
        List2<Coordinate> coordinates = new SmartList<>();
        // Six slots are needed because currentSegment writes up to three points, for cubic
        // segments.
        double[] coords = new double[6];
        while (!pathIterator.isDone()) {
            int segType = pathIterator.currentSegment(coords);
            double x = coords[0];
            double y = coords[1];
            // Only move and line segments add a point. Quadratic and cubic segments and SEG_CLOSE
            // add nothing, so curves lose their shape and a closed path does not repeat its start
            // point.
            switch (segType) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    coordinates.add(new Coordinate(x, y));
                    break;
            }

            // Advancing after each read is required; without it the loop would never leave the
            // first segment.
            pathIterator.next();
        }
        return coordinates;
    }

}
