/*
 * Adapts a groundwater point to the kernel through the shared mixed-groundwater base class, with
 * the same three constructors (original only, covered point, struck segment). Unlike the bottom
 * and external variants, it also exposes the angle of the wrapped point.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;

public class KernelGroundwaterPoint extends AbstractKernelMixedGroundwaterPoint<GroundwaterPoint>
    implements GenericGroundwaterPoint {

  public KernelGroundwaterPoint(GroundwaterPoint original) {
    super(original);
  }

  public KernelGroundwaterPoint(GroundwaterPoint original, KernelPoint coveredPoint) {
    super(original, coveredPoint);
  }

  public KernelGroundwaterPoint(GroundwaterPoint original, KernelSegment strikedSegment) {
    super(original, strikedSegment);
  }

  /**
   * The angle comes from the wrapped original on each call, not from the kernel position.
   */
  @Override
  public double getAngle() {
    return original.getAngle();
  }

}
