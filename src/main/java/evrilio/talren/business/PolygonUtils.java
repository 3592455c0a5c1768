/*
 * Converts polygons made of segments (with holes) and AWT shapes into JTS geometries and paths,
 * and compares, measures and names them. A shape becomes JTS rings by walking its PathIterator
 * into closed rings of edges. Nearly collinear vertices are merged, and each ring is rotated to a
 * canonical start point and direction. The last ring found becomes the shell. A segment polygon
 * becomes a shell built from the points its consecutive segments share, with each hole subtracted
 * by JTS difference. Every method is static and keeps no state; overloads without a
 * GeometryFactory pass ProjectUtils.GEOMETRY_FACTORY.
 */
package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.Supplier;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.TopologyException;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.operation.buffer.BufferOp;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Utilities for polygons.
 */
public final class PolygonUtils {

  // Static constants
  // -----------------------------------------------------------------------------------------------------------------
  public static final Comparator<ReadOnlyPolygon> SURFACE_COMPARATOR = new Comparator<ReadOnlyPolygon>() {
    @Override
    public int compare(ReadOnlyPolygon o1, ReadOnlyPolygon o2) {
      // Orders by decreasing surface, so a sort puts the largest polygon first: surfaces 12.0 and
      // 5.0 give -1 for the 12.0 one. The same or equal polygons give 0 before any surface is
      // computed.
      if (o1 == o2 || o1.equals(o2)) return 0;
      double surface1 = o1.getSurface();
      double surface2 = o2.getSurface();
      if (surface1 > surface2) {
        return -1;
      } else if (surface2 > surface1) {
        return 1;
      } else {
        return 0;
      }
    }
  };
  /**
   * Orders by x, then by y, at thousandth resolution: x values within 0.001 count as equal and y
   * decides. Values are scaled by 1000 and truncated toward zero before subtracting, so (1.0004,
   * 2.5) against (1.0, 3.0) gives 2500 - 3000 = -500.
   */
  public static final Comparator<Point2D> POINT_COORDINATE_COMPARATOR = new Comparator<Point2D>() {
    @Override
    public int compare(Point2D o1, Point2D o2) {
      if (Tools.areApproximatelyEqual(o1.getX(), o2.getX(), 0.001)) {
        return ((int)(1000 * o1.getY())) - ((int)(1000 * o2.getY()));
      } else {
        return ((int)(1000 * o1.getX())) - ((int)(1000 * o2.getX()));
      }
    }
  };

  // Constructors
  // -----------------------------------------------------------------------------------------------------------------
  private PolygonUtils() {}

  // Static methods
  // -----------------------------------------------------------------------------------------------------------------
  public static boolean arePolygonBoundsEqualTo(ReadOnlyPolygon polygon, Segment[] segments) {
    // The match is positional, so the same segments listed from another start or in reverse give
    // false.
    if (polygon.getSegments().size() != segments.length) return false;
    for (int i = 0; i < segments.length; i++) {
      if (!polygon.getSegments().get(i).equals(segments[i])) return false;
    }
    return true;
  }

  /**
   * Checks if a polygon is part of another polygon.
   */
  public static boolean isPolygonPartOf(ReadOnlyPolygon mainPolygon, ReadOnlyPolygon subpolygon) {
    return isPolygonPartOf(mainPolygon, subpolygon, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Checks if a polygon is part of another polygon.
   */
  public static boolean isPolygonPartOf(ReadOnlyPolygon mainPolygon, ReadOnlyPolygon subpolygon, GeometryFactory geometryFactory) {
    try {
      // The main zone has its holes subtracted, so a sub-polygon lying in a hole is rejected. Each
      // test accepts a point that is inside the zone or within 0.002 of it, which lets vertices on
      // a shared border pass.
      Geometry mainZone = PolygonUtils.getJTSGeometryFrom(mainPolygon, geometryFactory);
      org.locationtech.jts.geom.Polygon subzone = PolygonUtils.getJTSPolygonFrom(subpolygon, geometryFactory);
      // We test the interior point first
      org.locationtech.jts.geom.Point subzoneInteriorPoint = subzone.getInteriorPoint();
      // Checked before the vertices because a sub-polygon can have every vertex on the main
      // boundary while its inside lies outside it; its interior point then fails here.
      if (!mainZone.contains(subzoneInteriorPoint) && mainZone.distance(subzoneInteriorPoint) > 0.002) {
        return false;
      }
      // Consecutive segments share endpoints, so each vertex would come up twice; accepted points
      // are remembered and skipped.
      List2<Point> alreadyVerifiedPoints = new SmartList<Point>();
      for (Segment segment : subpolygon.getSegments()) {
        for (Point aPoint : new Point[] {segment.getPoint1(), segment.getPoint2()}) {
          if (!alreadyVerifiedPoints.contains2(aPoint)) {
            org.locationtech.jts.geom.Point point = new org.locationtech.jts.geom.Point(
                new CoordinateArraySequence(new Coordinate[]{new Coordinate(aPoint.getX(), aPoint.getY())}), geometryFactory);
            if (!mainZone.contains(point) && mainZone.distance(point) > 0.002) {
              return false;
            } else {
              alreadyVerifiedPoints.add(aPoint);
            }
          }
        }
      }
      return true;
      // TODO deal with holes as well
    } catch (TopologyException e) {
      // A JTS topology failure is logged and reported as not contained rather than thrown.
      Common.getLogger().warn("Error in Project.isPartOf(...): " + e.toString());
      return false;
    }
  }

  /**
   * Returns the surface of the specified area.
   */
  public static double getSurface(Shape shape) {
    // The absolute value is taken because the sign of approxArea depends on the winding direction.
    // Only move, line and close segments add to the sum.
    return Math.abs(approxArea(shape.getPathIterator(null)));
  }

  /**
   * Computes an approximation of the area given by a path iterator.
   */
  private static double approxArea(PathIterator pathIterator) {
    // Shoelace formula: the sum of x1*y2 - x2*y1 over every edge, halved. A unit square traced
    // (0,0),(1,0),(1,1),(0,1) gives edge terms 0, 1, 1 and 0, so 2 * 0.5 = 1.
    double area = 0;

    double[] coords = new double[6];
    double startX = Double.NaN;
    double startY = Double.NaN;
    Line2D segment = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    while (!pathIterator.isDone()) {
      int segType = pathIterator.currentSegment(coords);
      double x = coords[0];
      double y = coords[1];
      switch (segType) {
        case PathIterator.SEG_MOVETO:
          startX = x;
          startY = y;
          // The start is kept so the close step can add the edge back to it. The segment's first
          // point is NaN until a line step shifts this point into it.
          segment.setLine(Double.NaN, Double.NaN, x, y);
          break;
        case PathIterator.SEG_LINETO:
          // The previous end point becomes this edge's start, so the edges chain around the ring.
          segment.setLine(segment.getX2(), segment.getY2(), x, y);
          area += hexArea(segment);
          break;
        case PathIterator.SEG_CLOSE:
          segment.setLine(segment.getX2(), segment.getY2(), startX, startY);
          area += hexArea(segment);
          // The state is reset to NaN after each ring, so a line step without a new move turns the
          // sum into NaN.
          startX = startY = Double.NaN;
          segment.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
          break;
      }
      pathIterator.next();
    }
    // A NaN sum is reported as positive infinity instead of a number.
    if (Double.isNaN(area)) {
      return Double.POSITIVE_INFINITY;
    } else {
      return area * 0.5;
    }
  }

  /**
   * Returns the cross product of the two endpoints, which is twice the signed area of the triangle
   * they form with the origin.
   */
  private static double hexArea(Line2D segment) {
    return (segment.getX1() * segment.getY2()) - (segment.getX2() * segment.getY1());
  }

  /**
   * Determines if the ring defined by the given points defines an outer ring.
   */
  public static boolean isOuterRing(Point2D... points) {
    // An empty point list has no ring and counts as not outer.
    if (points.length == 0) return false;
    Path2D path = new Path2D.Double();
    path.moveTo(points[0].getX(), points[0].getY());
    for (int i = 1; i < points.length; i++) {
      path.lineTo(points[i].getX(), points[i].getY());
    }
    path.closePath();
    PathIterator pathIterator = path.getPathIterator(null);
    // A negative signed area means clockwise in y-up coordinates. The unit square listed
    // (0,0),(0,1),(1,1),(1,0) gives -1, so it is outer.
    return approxArea(pathIterator) < 0.0d;
  }

  /**
   * Determines if the given linear ring defines an outer ring.
   */
  public static boolean isOuterRing(LinearRing linearRing) {
    // getNumPoints includes the repeated closing coordinate of the ring; in the path built from it
    // the repeat adds a zero-length edge, which contributes 0 to the area.
    Point2D[] points = new Point2D[linearRing.getNumPoints()];
    for (int i = 0; i < points.length; i++) {
      points[i] = new Point2D.Double(linearRing.getCoordinateN(i).x, linearRing.getCoordinateN(i).y);
    }
    return isOuterRing(points);
  }

  /**
   * Compares two polygons in an approximate way with an exact match check within a small tolerance.
   */
  public static boolean areApproximatelyEqualForPolygonization(ReadOnlyPolygon polygon1, ReadOnlyPolygon polygon2) {
    return areApproximatelyEqualForPolygonization(polygon1, polygon2, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Compares two polygons in an approximate way with an exact match check within a small tolerance.
   */
  public static boolean areApproximatelyEqualForPolygonization(ReadOnlyPolygon polygon1, ReadOnlyPolygon polygon2, GeometryFactory geometryFactory) {
    // Equal areas short-circuit. Otherwise JTS equalsExact needs the same vertices in the same
    // order within 0.0001, so the same outline started from another vertex is unequal.
    if (polygon1.getPolygonArea().equals(polygon2.getPolygonArea())) return true;
    org.locationtech.jts.geom.Polygon polygon1_ = getJTSPolygonFrom(polygon1, geometryFactory);
    org.locationtech.jts.geom.Polygon polygon2_ = getJTSPolygonFrom(polygon2, geometryFactory);
    return polygon1_.equalsExact(polygon2_, 0.0001);
  }

  /**
   * Compares two areas in an approximate way with an exact match check within a small tolerance.
   */
  public static boolean areApproximatelyEqualForPolygonization(SecureArea area1, SecureArea area2) {
    return areApproximatelyEqualForPolygonization(area1, area2, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Compares two areas in an approximate way with an exact match check within a small tolerance.
   */
  public static boolean areApproximatelyEqualForPolygonization(SecureArea area1, SecureArea area2, GeometryFactory geometryFactory) {
    if (area1.equals(area2)) return true;
    org.locationtech.jts.geom.Polygon polygon1_ = getJTSPolygonFrom(area1, geometryFactory);
    org.locationtech.jts.geom.Polygon polygon2_ = getJTSPolygonFrom(area2, geometryFactory);
    // Conversion gives null when a shape has no usable ring; two such areas count as equal, and
    // one alone counts as unequal.
    if (polygon1_ == null && polygon2_ == null) return true;
    if (polygon1_ == null || polygon2_ == null) return false;
    return polygon1_.equalsExact(polygon2_, 0.0001);
  }

  /**
   * Creates a org.locationtech.jts.geom.Polygon from a {@link Polygon}.
   */
  public static org.locationtech.jts.geom.Polygon getJTSPolygonFrom(ReadOnlyPolygon polygon) {
    return getJTSPolygonFrom(polygon, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Creates a org.locationtech.jts.geom.Polygon from a {@link Polygon}.
   */
  public static org.locationtech.jts.geom.Polygon getJTSPolygonFrom(ReadOnlyPolygon polygon, GeometryFactory geometryFactory) {
    Geometry geometry = getJTSGeometryFrom(polygon, geometryFactory);
    // Subtracting holes can produce a geometry that is not a single Polygon, for example a
    // MultiPolygon when a hole splits the shell; the polygon's area shape is then converted
    // instead.
    if (geometry instanceof org.locationtech.jts.geom.Polygon) {
      return (org.locationtech.jts.geom.Polygon) geometry;
    } else {
      return PolygonUtils.getJTSPolygonFrom(polygon.getPolygonArea(), geometryFactory);
    }
  }

  /**
   * Creates a JTS geometry from a {@link Polygon}, with its holes removed.
   */
  public static Geometry getJTSGeometryFrom(ReadOnlyPolygon polygon) {
    return getJTSGeometryFrom(polygon, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Creates a JTS geometry from a {@link Polygon}, with its holes removed.
   */
  public static Geometry getJTSGeometryFrom(ReadOnlyPolygon polygon, GeometryFactory geometryFactory) {
    // Create a polygon for the outer boundary
    Sequence<Point> points = getOrderedPointsForLinearRing(polygon.getSegments());
    // One extra slot repeats the first point, because a JTS LinearRing must be closed: 4 points
    // give 5 coordinates, and index 4 maps to point 0 through the modulo.
    Coordinate[] coordinates = new Coordinate[points.size() + 1];
    for (int i = 0; i < coordinates.length; i++) {
      coordinates[i] = new Coordinate(points.get(i % points.size()).getX(), points.get(i % points.size()).getY());
    }
    // The shell is built without holes, and each hole is removed by difference, so the result may
    // be a Polygon or another geometry type.
    Geometry newGeometry = new org.locationtech.jts.geom.Polygon(
        new LinearRing(new CoordinateArraySequence(coordinates), geometryFactory),
        new LinearRing[0],
        geometryFactory
    );
    // If there are holes
    for (Sequence<Segment> hole : polygon.getInnerSegments()) {
      // Create the hole polygon
      points = getOrderedPointsForLinearRing(hole);
      // Each hole is closed the same way as the shell before it is subtracted.
      coordinates = new Coordinate[points.size() + 1];
      for (int i = 0; i < coordinates.length; i++) {
        coordinates[i] = new Coordinate(points.get(i % points.size()).getX(), points.get(i % points.size()).getY());
      }
      org.locationtech.jts.geom.Polygon holePolygon = new org.locationtech.jts.geom.Polygon(
          new LinearRing(new CoordinateArraySequence(coordinates), geometryFactory),
          new LinearRing[0],
          geometryFactory
      );
      // Remove the hole from the geometry
      newGeometry = newGeometry.difference(holePolygon);
    }
    return newGeometry;
  }

  /**
   * Creates a slightly inflated JTS geometry from a {@link Polygon}.
   */
  public static Geometry getSlightlyInflatedJTSGeometryFrom(ReadOnlyPolygon polygon, double distance) {
    return getSlightlyInflatedJTSGeometryFrom(polygon, distance, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Creates a slightly inflated JTS geometry from a {@link Polygon}.
   */
  public static Geometry getSlightlyInflatedJTSGeometryFrom(ReadOnlyPolygon polygon, double distance, GeometryFactory geometryFactory) {
    // Holes are subtracted first, so the buffer also grows inward from each hole's edge.
    Geometry geometry = getJTSGeometryFrom(polygon, geometryFactory);
    return getSlightlyInflatedJTSGeometryFrom(geometry, distance);
  }

  /**
   * Creates a slightly inflated version of the given geometry.
   */
  public static Geometry getSlightlyInflatedJTSGeometryFrom(Geometry geometry, double distance) {
    // Union of the original and the buffered geometry
    BufferOp bufferOp = new BufferOp(geometry);
    // Union with the original means a negative distance cannot shrink the geometry below the
    // original, while a positive one grows it by the buffer.
    return geometry.union(bufferOp.getResultGeometry(distance));
  }

  /**
   * Creates a org.locationtech.jts.geom.Polygon from a shape.
   */
  public static org.locationtech.jts.geom.Polygon getJTSPolygonFrom(Shape shape) {
    return getJTSPolygonFrom(shape, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Creates a org.locationtech.jts.geom.Polygon from a shape.
   */
  public static org.locationtech.jts.geom.Polygon getJTSPolygonFrom(Shape shape, GeometryFactory geometryFactory) {
    Sequence<LinearRing> linearRings = getLinearRingsFrom(shape, true, geometryFactory);
    // getLinearRingsFrom returns null when no closed ring was read and an empty list when every
    // ring was dropped; both give null here.
    if (linearRings == null || linearRings.isEmpty()) return null;
    LinearRing[] subarray = new LinearRing[linearRings.size() - 1];
    for (int i = 0; i < subarray.length; i++) {
      subarray[i] = linearRings.get(i + 1);
    }
    // The first ring is the shell and the rest are holes, matching the order getLinearRingsFrom
    // returns.
    return new org.locationtech.jts.geom.Polygon(linearRings.getFirst(), subarray, geometryFactory);
  }

  public static Sequence<LinearRing> getLinearRingsFrom(Shape shape, boolean removeCollinearPoints) {
    return getLinearRingsFrom(shape, removeCollinearPoints, ProjectUtils.GEOMETRY_FACTORY);
  }

  /**
   * Returns the linear rings of a shape, the outer ring first and then the holes.
   */
  public static Sequence<LinearRing> getLinearRingsFrom(Shape shape, boolean removeCollinearPoints, GeometryFactory geometryFactory) {
    PathIterator pathIterator = shape.getPathIterator(null);
    List2<List2<Line2D>> rings = new SmartList<List2<Line2D>>();
    List2<Line2D> currentRing = new SmartList<Line2D>();

    double[] coords = new double[6];
    double startX = Double.NaN;
    double startY = Double.NaN;
    Line2D segment = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    while (!pathIterator.isDone()) {
      int segType = pathIterator.currentSegment(coords);
      // Coordinates pass through Tools.truncateValue before any comparison, so the exact equality
      // test below compares truncated values.
      double x = Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000);
      double y = Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000);
      switch (segType) {
        case PathIterator.SEG_MOVETO:
          startX = x;
          startY = y;
          segment.setLine(Double.NaN, Double.NaN, x, y);
          break;
        case PathIterator.SEG_LINETO:
          segment.setLine(segment.getX2(), segment.getY2(), x, y);
          // A repeated point would give a zero-length edge, so that edge is skipped.
          if (!(segment.getX1() == segment.getX2() && segment.getY1() == segment.getY2())) {
            currentRing.add(new Line2D.Double(segment.getX1(), segment.getY1(), segment.getX2(), segment.getY2()));
          }
          break;
        case PathIterator.SEG_CLOSE:
          segment.setLine(segment.getX2(), segment.getY2(), startX, startY);
          // The closing edge is added only if the last point is more than 0.0001 from the start.
          // Otherwise the last edge's end is moved onto the start so the ring closes exactly.
          if (segment.getP1().distance(segment.getP2()) > 0.0001) {
            currentRing.add(new Line2D.Double(segment.getX1(), segment.getY1(), segment.getX2(), segment.getY2()));
          } else if (!currentRing.isEmpty()) {
            currentRing.getLast().setLine(currentRing.getLast().getX1(), currentRing.getLast().getY1(), segment.getX2(), segment.getY2());
          }
          // A move followed by a close adds no ring. Rings are stored only on close, so a path
          // whose last ring is never closed loses it.
          if (!currentRing.isEmpty()) {
            rings.add(currentRing);
            currentRing = new SmartList<Line2D>();
          }

          startY = startX = Double.NaN;
          segment.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
          break;
      }
      pathIterator.next();
    }
    // Null means no closed ring was found at all.
    if (rings.isEmpty()) return null;
    // The loop runs over an array copy because a ring may be removed from the list inside it.
    for (List2<Line2D> ring : rings.toArray(new List2[rings.size()])) {
      try {
        for (int i = 0; i < ring.size(); i++) {
          Line2D currentSegment = ring.get(i);
          Line2D nextSegment = i == ring.size() - 1 ? ring.getFirst() : ring.get(i + 1);
          Point2D point1 = currentSegment.getP1();
          Point2D point2 = currentSegment.getP2();
          Point2D point3 = nextSegment.getP2();
          Line2D tempLine = new Line2D.Double(point1, point3);
          // The edges on each side of a vertex are merged when the vertex lies within 0.002 of the
          // chord joining their far ends. For (0,0)-(1,0.001)-(2,0) the middle point is 0.001
          // away, so both edges become (0,0)-(2,0).
          if (removeCollinearPoints && tempLine.ptSegDist(point2) < 0.002) {
            // On the last edge the pair wraps to the first edge, so both are removed and the
            // merged edge is appended at the end, where it still links the previous edge to the
            // new first one.
            if (i == ring.size() - 1) {
              ring.remove(0);
              ring.remove(ring.size() - 1);
              ring.add(tempLine);
              break;
            }
            ring.remove(i);
            ring.remove(i);
            // The current and next edges are replaced by the merged one at i, and i is decremented
            // so the next pass checks the merged edge against its new neighbour.
            ring.add(i--, tempLine);
          }
        }
      } catch (IndexOutOfBoundsException e) {
        // Too few points left in the ring
        rings.remove(ring);
      }
    }
    // Edges chain end to start, so taking each edge's first point lists every vertex once. A ring
    // that collapses to a single edge fails with IndexOutOfBoundsException in the pass above and
    // is dropped.
    List2<List2<Point2D>> rings2 = new SmartList<List2<Point2D>>();
    for (List2<Line2D> ring : rings) {
      List2<Point2D> ring2 = new SmartList<Point2D>();
      for (Line2D line : ring) {
        ring2.add(line.getP1());
      }
      rings2.add(ring2);
    }
    // Order rings (with a complete order of points in each ring) to allow detection of identical polygons
    for (int i = 0; i < rings2.size(); i++) {
      List2<Point2D> ring2 = rings2.get(i);
      // The ring starts at its smallest point and runs toward its smaller neighbour, so equal
      // rings get identical lists. For (1,0),(1,1),(0,1),(0,0) the minimum (0,0) has neighbours
      // (1,0) and (0,1); (0,1) is smaller, so the result is (0,0),(0,1),(1,1),(1,0). The input
      // winding is therefore not kept.
      int indexOfMin = ring2.indexOf(Collections.min(ring2, POINT_COORDINATE_COMPARATOR));
      int indexOfNextAfterMin = (indexOfMin + 1) % ring2.size();
      int indexOfPreviousBeforeMin = (indexOfMin - 1 + ring2.size()) % ring2.size();
      List2<Point2D> newRing2 = new SmartList<Point2D>();
      if (POINT_COORDINATE_COMPARATOR.compare(ring2.get(indexOfNextAfterMin), ring2.get(indexOfPreviousBeforeMin)) < 0) {
        for (int j = indexOfMin; j < ring2.size(); j++) {
          newRing2.add(ring2.get(j));
        }
        for (int j = 0; j < indexOfMin; j++) {
          newRing2.add(ring2.get(j));
        }
      } else {
        for (int j = indexOfMin; j >= 0; j--) {
          newRing2.add(ring2.get(j));
        }
        for (int j = ring2.size() - 1; j > indexOfMin; j--) {
          newRing2.add(ring2.get(j));
        }
      }
      rings2.set(i, newRing2);
    }
    // The last ring is the outer ring
    if (rings2.isEmpty()) return new SmartList<LinearRing>();
    // The last ring read is taken as the shell, so the path must list holes before the outer
    // boundary.
    List2<Point2D> mainRing2 = rings2.getLast();
    Coordinate[] mainCoordinates = new Coordinate[mainRing2.size() + 1];
    for (int i = 0; i < mainCoordinates.length - 1; i++) {
      mainCoordinates[i] = new Coordinate(mainRing2.get(i).getX(), mainRing2.get(i).getY());
    }
    mainCoordinates[mainCoordinates.length - 1] = new Coordinate(mainRing2.getFirst().getX(), mainRing2.getFirst().getY());
    // A LinearRing needs at least 4 coordinates with the closing repeat, so a shell of fewer than
    // three vertices makes the whole result null.
    if (mainCoordinates.length < 4) return null;
    LinearRing mainLinearRing = new LinearRing(new CoordinateArraySequence(mainCoordinates), geometryFactory);
    List2<LinearRing> holeLinearRings = new SmartList<LinearRing>();
    // Now, create all the holes
    if (rings2.size() > 1) {
      for (int i = 0; i < rings2.size() - 1; i++) {
        List2<Point2D> holeRing2 = rings2.get(i);
        Coordinate[] holeCoordinates = new Coordinate[holeRing2.size() + 1];
        for (int j = 0; j < holeCoordinates.length - 1; j++) {
          holeCoordinates[j] = new Coordinate(holeRing2.get(j).getX(), holeRing2.get(j).getY());
        }
        holeCoordinates[holeCoordinates.length - 1] = new Coordinate(holeRing2.getFirst().getX(), holeRing2.getFirst().getY());
        // A hole that is too small is skipped, unlike the shell, which returns null.
        if (holeCoordinates.length >= 4) {
          holeLinearRings.add(new LinearRing(new CoordinateArraySequence(holeCoordinates), geometryFactory));
        }
      }
    }
    List2<LinearRing> linearRings = new SmartList<LinearRing>();
    // The shell goes first, then the holes; getJTSPolygonFrom(Shape) relies on this order.
    linearRings.add(mainLinearRing);
    linearRings.addAll(holeLinearRings);

    return linearRings;
  }

  /**
   * Returns a shape representing the given segments.
   */
  public static Shape getShape(Sequence<Segment> segments, boolean reverseY) {
    // The points come back in segment order; an empty list gives an empty path.
    Sequence<Point> points = getOrderedPointsForLinearRing(segments);
    if (points.isEmpty()) return new Path2D.Double();
    Path2D path = new Path2D.Double();
    // reverseY negates every y value, so (2,3) is drawn at (2,-3).
    if (reverseY) {
      path.moveTo(points.getFirst().getX(), -points.getFirst().getY());
    } else {
      path.moveTo(points.getFirst().getX(), points.getFirst().getY());
    }
    for (int i = 1; i < points.size(); i++) {
      if (reverseY) {
        path.lineTo(points.get(i).getX(), -points.get(i).getY());
      } else {
        path.lineTo(points.get(i).getX(), points.get(i).getY());
      }
    }
    path.closePath();
    return path;
  }

  /**
   * Returns the points of the ring formed by the given segments, in the order of the segments.
   */
  private static Sequence<Point> getOrderedPointsForLinearRing(Sequence<Segment> segments) {
    // One point per segment: the endpoint it shares with the next one, wrapping to the first
    // segment. Points are matched by identity, not equals, so consecutive segments must hold the
    // same Point instances. For A(p,q), B(q,r), C(r,p) the result is q, r, p.
    List2<Point> points = new SmartList<Point>();
    for (int i = 0; i < segments.size(); i++) {
      Segment currentSegment = segments.get(i);
      Segment nextSegment = segments.get(i == segments.size() - 1 ? 0 : i + 1);
      if (currentSegment.getPoint1() == nextSegment.getPoint1() || currentSegment.getPoint1() == nextSegment.getPoint2()) {
        points.add(currentSegment.getPoint1());
      } else {
        points.add(currentSegment.getPoint2());
      }
    }
    return points;
  }

  /**
   * Returns a sorted list of the segments (in increasing order).
   */
  public static Sequence<Segment> sortSegments(Sequence<Segment> segments) {
    // This rotates rather than sorts: the cyclic order is kept, and the list starts at the segment
    // whose name is smallest. Names [3,10,a,2] have minimum 2 at index 3, so the result is
    // 2,3,10,a.
    Segment[] sortedSegments = new Segment[segments.size()];
    // We try to find the minimum number/index to start the sorted segments from
    int indexOfMin = segments.indexOf2(
        Collections.min(
            new SmartList<Segment>(segments),
            new Comparator<Segment>() {
              @Override
              public int compare(Segment o1, Segment o2) {
                // Numeric names compare as numbers and come before all non-numeric names, which
                // compare as strings.
                int i1 = 0, i2 = 0;
                boolean b1 = false, b2 = false;
                try {
                  i1 = Integer.parseInt(o1.getName());
                  b1 = true;
                } catch (NumberFormatException e) {
                  // Nothing to do
                }
                try {
                  i2 = Integer.parseInt(o2.getName());
                  b2 = true;
                } catch (NumberFormatException e) {
                  // Nothing to do
                }
                if (b1) {
                  if (b2) {
                    return i1 - i2;
                  } else {
                    return -1;
                  }
                } else {
                  if (b2) {
                    return 1;
                  } else {
                    return o1.getName().compareTo(o2.getName());
                  }
                }
              }
            }
        )
    );
    for (int i = 0; i < sortedSegments.length; i++) {
      // The modulo wraps around the end, so every segment appears once in the original cyclic
      // order.
      sortedSegments[i] = segments.get((i + indexOfMin) % sortedSegments.length);
    }
    return new SmartList<Segment>(sortedSegments);
  }

  /**
   * Returns a sorted list of the segments (in increasing order).
   */
  @SuppressWarnings("unused")
  public static Sequence<Sequence<Segment>> sortHoleSegments(Sequence<Sequence<Segment>> segments) {
    // Each hole is first rotated by sortSegments, then the list of holes is rotated to start at
    // the hole whose first segment name is smallest.
    if (segments.isEmpty()) return new SmartList<Sequence<Segment>>();
    List2<Sequence<Segment>> semiSortedSegments = new SmartList<Sequence<Segment>>();
    for (int i = 0; i < segments.size(); i++) {
      semiSortedSegments.add(sortSegments(segments.get(i)));
    }
    List2<Sequence<Segment>> sortedSegments = new SmartList<Sequence<Segment>>();
    // We try to find the minimum number/index that we can to sort the segments easily
    int indexOfMin = semiSortedSegments.indexOf2(
        Collections.min(semiSortedSegments, new Comparator<Sequence<Segment>>() {
          @Override
          public int compare(Sequence<Segment> o1, Sequence<Segment> o2) {
            // This comparison uses plain strings, unlike the numeric-first one in sortSegments, so
            // "10" comes before "9".
            return o1.getFirst().getName().compareTo(o2.getFirst().getName());
          }
        })
    );
    for (int i = 0; i < semiSortedSegments.size(); i++) {
      // The holes keep their cyclic order; only the starting hole changes.
      sortedSegments.add(semiSortedSegments.get((i + indexOfMin) % semiSortedSegments.size()));
    }
    return new SmartList<Sequence<Segment>>(sortedSegments);
  }

  /**
   * Returns a number that is not used in the polygon list of the current project.
   */
  public static String getNextValidNumber(int offset) {
    // Reads the polygons of the project returned by ProjectUtils.getProject().
    return getNextValidNumber(offset, (ReadOnlyProject) ProjectUtils.getProject());
  }

  /**
   * Returns a number that is not used in the polygon list of the project.
   */
  public static String getNextValidNumber(int offset, PolygonizableProject project) {
    return getNextValidNumber(offset, project::getPolygons);
  }

  /**
   * Returns a number that is not used in the polygon list of the project.
   */
  public static String getNextValidNumber(int offset, ReadOnlyProject project) {
    return getNextValidNumber(offset, project::getPolygons);
  }

  /**
   * Returns a number that is not used in the polygon list of the project.
   */
  public static String getNextValidNumber(int offset, Supplier<Sequence<? extends ReadOnlyPolygon>> polygonListSupplier) {
    // Takes the largest numeric polygon name and ignores names that are not integers, then adds
    // offset + 1. Names 1, 4 and x with offset 2 give "7"; with no numeric names and offset 0 the
    // result is "1".
    int maxNumber = 0;
    for (ReadOnlyPolygon polygon : polygonListSupplier.get()) {
      try {
        int i = Integer.parseInt(polygon.getName());
        if (i > maxNumber) maxNumber = i;
      } catch (NumberFormatException e) {
        // Not a number
      }
    }
    return "" + (maxNumber + offset + 1);
  }
}
