/*
 * Describes a point by the kernel segment it lies on and a fraction along that segment, so its
 * coordinates are recomputed from the segment's vertices on each read. determinePosition turns an
 * absolute point into that fraction; KernelEarthPressureRangePoint uses it too.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.generic.GenericRelativePoint;

public class KernelRelativePoint implements Vertex, GenericRelativePoint {

  private final KernelSegment segment;

  private final double relativePosition;

  public KernelRelativePoint(KernelSegment segment, Point2D point) {
    this(segment, determinePosition(segment, point));
  }

  /**
   * The fraction is not checked. Values outside 0 to 1 place the point beyond the segment's ends.
   */
  public KernelRelativePoint(KernelSegment segment, double relativePosition) {
    this.segment = segment;
    this.relativePosition = relativePosition;
  }

  @Override
  public KernelSegment getSegment() {
    return segment;
  }

  @Override
  public double getRelativePosition() {
    return relativePosition;
  }

  @Override
  public double getX() {
    return segment.getVertex1().getX() * (1.0 - relativePosition) + segment.getVertex2().getX() * relativePosition;
  }

  @Override
  public double getY() {
    return segment.getVertex1().getY() * (1.0 - relativePosition) + segment.getVertex2().getY() * relativePosition;
  }

  @Override
  public Point2D getPoint2D() {
    // A new VertexPoint is built on every call, so getLocation and distance reflect the segment's
    // current vertices.
    return new VertexPoint(getX(), getY());
  }

  @Override
  public Point2D getLocation() {
    return getPoint2D();
  }

  @Override
  public double distance(Point2D point) {
    return getPoint2D().distance(point);
  }

  // Position of the point along the segment, as a fraction of its length (0 at vertex 1, 1 at vertex 2)
  protected static double determinePosition(KernelSegment segment, Point2D point) {
    double segmentLength = Point2D.distance(segment.getVertex1().getX(), segment.getVertex1().getY(),
        segment.getVertex2().getX(), segment.getVertex2().getY());
    // This guard prevents a division by zero or near zero in the final ratio.
    if (segmentLength < 0.001)
      throw new IllegalArgumentException("Segment has a length of 0");
    // ptSegDist measures distance to the nearest point of the finite segment, so points past
    // either end are rejected too. The tolerance is 0.003.
    if (new Line2D.Double(segment.getVertex1().getPoint2D(), segment.getVertex2().getPoint2D())
        .ptSegDist(point) > 0.003)
      throw new IllegalArgumentException("Point is not on segment");
    double distanceFromPoint1 = point.distance(segment.getVertex1().getPoint2D());
    // Exact hits on a vertex return the end value directly, without division.
    if (distanceFromPoint1 == 0.0)
      return 0.0;
    double distanceFromPoint2 = point.distance(segment.getVertex2().getPoint2D());
    if (distanceFromPoint2 == 0.0)
      return 1.0;
    // The fraction uses straight-line distance from vertex 1, not a projection, so a point
    // slightly off the line or past vertex 2 can exceed 1 before clamping. Example: segment
    // (0,0)–(4,0) and point (4.002,0) give 4.002/4 = 1.0005, which is clamped to 1.0.
    return Tools.restrict(distanceFromPoint1 / segmentLength, 0.0, 1.0);
  }

}
