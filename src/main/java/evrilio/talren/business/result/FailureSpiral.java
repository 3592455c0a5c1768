package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;

/**
 * This interface relates to spiral failure surfaces: it has number of characteristics that spiral surfaces share. Such surfaces are made of points defined by polar coordinates, from a
 * pole.
 *
 */
public interface FailureSpiral extends FailureSurface {

  /** Returns the coordinates of the Pole of the spiral */
  public ImmutablePoint getPole();


  /** Returns the driving moment */
  public double getDrivingMoment();


  /** Returns the angle of the center of the failure slice */
  public double getCenterAngle();


  /** Returns the degree of accuracy on the radius */
  public double getAccuracyOnRadius();

}
