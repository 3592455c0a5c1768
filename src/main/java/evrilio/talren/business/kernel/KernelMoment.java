/*
 * Holds a moment of magnitude m applied at a point. Both are final, and the point is shared by
 * reference rather than copied.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericMoment;

public class KernelMoment implements GenericMoment {

  private final Point2D point;

  private final double m;

  public KernelMoment(Point2D point, double m) {
    this.point = point;
    this.m = m;
  }

  @Override
  public Point2D getPoint() {
    return point;
  }

  @Override
  public double getM() {
    return m;
  }

}
