/*
 * Holds a load applied along a line through a single point, with intensity q, a direction angle,
 * and a spread base width and spread angle. All fields are final and are returned exactly as
 * stored.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericLinearLoad;

public class KernelLinearLoad implements GenericLinearLoad {

  private final Point2D point;

  private final double q;

  private final double angle;

  private final double spreadBaseWidth;

  private final double spreadAngle;

  /**
   * The Point2D is kept by reference, unlike KernelPoint, which copies coordinates. Changes the
   * caller makes to it later therefore show up here.
   */
  public KernelLinearLoad(Point2D point, double q, double angle, double spreadBaseWidth, double spreadAngle) {
    this.point = point;
    this.q = q;
    this.angle = angle;
    this.spreadBaseWidth = spreadBaseWidth;
    this.spreadAngle = spreadAngle;
  }

  @Override
  public Point2D getPoint() {
    return point;
  }

  @Override
  public double getQ() {
    return q;
  }

  @Override
  public double getAngle() {
    return angle;
  }

  @Override
  public double getSpreadBaseWidth() {
    return spreadBaseWidth;
  }

  @Override
  public double getSpreadAngle() {
    return spreadAngle;
  }

}
