/*
 * Wraps an EarthPressureRangePoint and works out where it sits in kernel geometry in one of three
 * ways: on an existing kernel point it covers, at a fixed fraction along a segment it strikes, or
 * at the original's own coordinates. Each constructor sets at most one of the covered point and
 * the struck segment. getX, getY and getPoint2D all check them in the same order (covered point
 * first, then struck segment, then original), so the three methods always agree.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.generic.GenericEarthPressureRangePoint;

public class KernelEarthPressureRangePoint implements GenericEarthPressureRangePoint {

  private final EarthPressureRangePoint original;

  private final KernelPoint coveredPoint;

  private final KernelSegment strikedSegment;

  /**
   * Holds NaN unless the segment constructor was used; then it is a fraction between 0 and 1 along
   * the struck segment.
   */
  private final double relativePosition;

  public KernelEarthPressureRangePoint(EarthPressureRangePoint original) {
    this.original = original;
    coveredPoint = null;
    strikedSegment = null;
    relativePosition = Double.NaN;
  }

  public KernelEarthPressureRangePoint(EarthPressureRangePoint original, KernelPoint coveredPoint) {
    this.original = original;
    this.coveredPoint = coveredPoint;
    strikedSegment = null;
    relativePosition = Double.NaN;
  }

  /**
   * determinePosition throws IllegalArgumentException if the segment is shorter than 0.001 or the
   * original point lies more than 0.003 away from it. The fraction is fixed here, and the
   * coordinates are interpolated from the segment's endpoints on each read.
   */
  public KernelEarthPressureRangePoint(EarthPressureRangePoint original, KernelSegment strikedSegment) {
    this.original = original;
    coveredPoint = null;
    this.strikedSegment = strikedSegment;
    relativePosition = KernelRelativePoint.determinePosition(strikedSegment, original.getPoint2D());
  }

  public EarthPressureRangePoint getOriginal() {
    return original;
  }

  @Override
  public Point2D getPoint2D() {
    // The covered-point branch returns that kernel point's own Point2D object, while the segment
    // branch builds a new one on every call.
    if (coveredPoint != null)
      return coveredPoint.getPoint();
    else if (strikedSegment != null)
      return new Point2D.Double(getX(), getY());
    else
      return original.getPoint2D();
  }

  @Override
  public Point2D getLocation() {
    return new VertexPoint(getPoint2D());
  }

  @Override
  public double getX() {
    // Example: a struck segment from (0,0) to (10,4) with relativePosition 0.25 gives x = 0·0.75 +
    // 10·0.25 = 2.5, and getY gives 0·0.75 + 4·0.25 = 1.0.
    if (coveredPoint != null)
      return coveredPoint.getX();
    else if (strikedSegment != null)
      return strikedSegment.getPoint1().getX() * (1.0 - relativePosition)
          + strikedSegment.getPoint2().getX() * relativePosition;
    else
      return original.getX();
  }

  @Override
  public double getY() {
    if (coveredPoint != null)
      return coveredPoint.getY();
    else if (strikedSegment != null)
      return strikedSegment.getPoint1().getY() * (1.0 - relativePosition)
          + strikedSegment.getPoint2().getY() * relativePosition;
    else
      return original.getY();
  }

  @Override
  public double distance(Point2D point) {
    return getPoint2D().distance(point);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + getX() + ";" + getY() + "]";
  }

}
