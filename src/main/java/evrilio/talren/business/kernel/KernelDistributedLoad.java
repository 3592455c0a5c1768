/*
 * Holds a load spread between two kernel points, with intensity q1 at point1 and q2 at point2, a
 * direction angle and the kernel segment it belongs to. The fields are final and the getters
 * return them exactly as stored.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.generic.GenericDistributedLoad;

public class KernelDistributedLoad implements GenericDistributedLoad {

  private final KernelPoint point1;

  private final double q1;

  private final KernelPoint point2;

  private final double q2;

  private final double angle;

  private final KernelSegment segment;

  /**
   * Nothing is checked or copied here, so null points or segments are kept as given.
   */
  public KernelDistributedLoad(KernelPoint point1, double q1, KernelPoint point2, double q2, double angle,
      KernelSegment segment) {
    this.point1 = point1;
    this.q1 = q1;
    this.point2 = point2;
    this.q2 = q2;
    this.angle = angle;
    this.segment = segment;
  }

  public KernelPoint getPoint1() {
    return point1;
  }

  @Override
  public double getQ1() {
    return q1;
  }

  public KernelPoint getPoint2() {
    return point2;
  }

  @Override
  public double getQ2() {
    return q2;
  }

  @Override
  public double getAngle() {
    return angle;
  }

  @Override
  public KernelSegment getSegment() {
    return segment;
  }

}
