/*
 * Represents an edge between two kernel points and keeps the business Segment it came from.
 * Length, on-edge tests and the equivalent line are computed from the endpoints' current Point2D
 * objects on every call. getUnderPolygon defers to the original Segment, so it needs a non-null
 * original.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.Edge;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.generic.GenericSegment;

public class KernelSegment implements Edge<KernelPoint>, GenericSegment<KernelPoint> {

  private final KernelPoint point1;

  private final KernelPoint point2;

  private final Segment original;

  /**
   * Nothing is validated here; equal or null endpoints, or a null original, are stored as given.
   */
  public KernelSegment(KernelPoint point1, KernelPoint point2, Segment original) {
    this.point1 = point1;
    this.point2 = point2;
    this.original = original;
  }

  public KernelPoint getPoint1() {
    return point1;
  }

  @Override
  public KernelPoint getVertex1() {
    return getPoint1();
  }

  public KernelPoint getPoint2() {
    return point2;
  }

  @Override
  public KernelPoint getVertex2() {
    return getPoint2();
  }

  public Segment getOriginal() {
    return original;
  }

  @Override
  public ReadOnlyPolygon getUnderPolygon(ReadOnlyStage stage) {
    return original.getUnderPolygon(stage);
  }

  @Override
  public boolean isPointOnEdge(Point2D point) {
    return SegmentUtils.isPointOnSegment(point, new Line2D.Double(getPoint1().getPoint(), getPoint2().getPoint()));
  }

  /**
   * This overload accepts a Vertex directly. Both overloads test against a line built from the
   * endpoints' stored Point2D objects.
   */
  public boolean isPointOnEdge(Vertex point) {
    return SegmentUtils.isPointOnSegment(point, new Line2D.Double(getPoint1().getPoint(), getPoint2().getPoint()));
  }

  /**
   * The length is recomputed on each call rather than cached, so it follows any change to the
   * endpoints' Point2D objects.
   */
  @Override
  public double getLength() {
    return point1.getPoint().distance(point2.getPoint());
  }

  /**
   * The comparison is by identity, so any argument other than the point1 instance returns point1.
   * That includes point2, a vertex not on this segment, or a separate KernelPoint with the same
   * coordinates as point1.
   */
  @Override
  public KernelPoint getOtherVertex(KernelPoint vertex) {
    if (vertex == point1)
      return point2;
    else
      return point1;
  }

  @Override
  public Line2D getEquivalentLine() {
    return new Line2D.Double(point1.getPoint(), point2.getPoint());
  }

}
