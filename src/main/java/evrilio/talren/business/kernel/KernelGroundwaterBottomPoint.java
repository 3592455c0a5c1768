/*
 * Adapts a groundwater bottom point to the kernel. Each constructor forwards to the matching
 * base-class constructor: the original alone, the original with a covered kernel point, or the
 * original with a struck segment. The class adds no behaviour of its own.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.generic.GenericGroundwaterBottomPoint;

public class KernelGroundwaterBottomPoint extends AbstractKernelMixedGroundwaterPoint<GroundwaterBottomPoint>
    implements GenericGroundwaterBottomPoint {

  public KernelGroundwaterBottomPoint(GroundwaterBottomPoint original) {
    super(original);
  }

  public KernelGroundwaterBottomPoint(GroundwaterBottomPoint original, KernelPoint coveredPoint) {
    super(original, coveredPoint);
  }

  public KernelGroundwaterBottomPoint(GroundwaterBottomPoint original, KernelSegment strikedSegment) {
    super(original, strikedSegment);
  }

}
