package evrilio.talren.business.result;

/**
 * Circular sliced failure surface.
 */
public interface FailureCircle extends SlicedFailureSurface {

  /** Returns the radius */
  public double getRadius();

  /** Returns the driving moment */
  public double getDrivingMoment();

  /**
   * Tells whether circle intersects soil surface or not
   *
   * @return True if it intersects, False otherwise
   */
  public boolean hasIntersection();
}
