package evrilio.talren.business.result;

/**
 * This interface relates to polyline failure surfaces: it has number of characteristics that linear surfaces share. Such surfaces are made of straight lines.
 *
 */
public interface FailurePolyline extends SlicedFailureSurface {

  /** Returns the number of points that define failure surface */
  public int getSurfacePointCount();

}
