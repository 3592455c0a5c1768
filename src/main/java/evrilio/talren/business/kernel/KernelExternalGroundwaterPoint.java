/*
 * Adapts an external groundwater point to the kernel. Each constructor forwards to the matching
 * constructor of the shared mixed-groundwater base class: the original alone, the original with a
 * kernel point it covers, or the original with a segment it strikes. The class adds no behaviour
 * of its own.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.generic.GenericExternalGroundwaterPoint;

public class KernelExternalGroundwaterPoint extends AbstractKernelMixedGroundwaterPoint<ExternalGroundwaterPoint>
    implements GenericExternalGroundwaterPoint {

  public KernelExternalGroundwaterPoint(ExternalGroundwaterPoint original) {
    super(original);
  }

  public KernelExternalGroundwaterPoint(ExternalGroundwaterPoint original, KernelPoint coveredPoint) {
    super(original, coveredPoint);
  }

  public KernelExternalGroundwaterPoint(ExternalGroundwaterPoint original, KernelSegment strikedSegment) {
    super(original, strikedSegment);
  }

}
