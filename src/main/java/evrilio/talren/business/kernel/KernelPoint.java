/*
 * Represents a vertex in the kernel geometry. It holds its own copy of the coordinates and, when
 * built from a business Point, a link back to it, which is null otherwise. Coordinates, distance
 * and coordinate equality are all read from the copied Point2D.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.generic.GenericPoint;

public class KernelPoint implements Vertex, GenericPoint {

  private final Point2D point;

  private final Point original;

  public KernelPoint(Point original) {
    // The coordinates are copied once, so later changes to the original Point do not move this
    // kernel point.
    point = new Point2D.Double(original.getX(), original.getY());
    this.original = original;
  }

  public KernelPoint(Point2D point) {
    this.point = new Point2D.Double(point.getX(), point.getY());
    original = null;
  }

  /**
   * This returns the internal object itself. Mutating it moves this point for every KernelSegment
   * that uses it.
   */
  public Point2D getPoint() {
    return point;
  }

  @Override
  public Point2D getPoint2D() {
    return getPoint();
  }

  @Override
  public Point2D getLocation() {
    return new VertexPoint(this);
  }

  @Override
  public Point getOriginal() {
    return original;
  }

  @Override
  public double getX() {
    return point.getX();
  }

  @Override
  public double getY() {
    return point.getY();
  }

  @Override
  public double distance(Point2D point) {
    return this.point.distance(point);
  }

  /**
   * This overloads equals rather than overriding equals(Object), and hashCode is not overridden.
   * Collections therefore still compare KernelPoints by identity.
   */
  public boolean equals(Point2D point) {
    return PointUtils.equals(this.point, point);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + getX() + ";" + getY() + "]";
  }

}
