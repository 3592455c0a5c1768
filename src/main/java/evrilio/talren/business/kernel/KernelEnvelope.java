/*
 * Specialises the generic envelope to kernel points and segments; it passes the project and
 * segment sequence straight to DefaultEnvelope and adds no behaviour.
 */
package evrilio.talren.business.kernel;

import evrilio.common.Sequence;
import evrilio.talren.business.DefaultEnvelope;
import evrilio.talren.business.Project;

public class KernelEnvelope extends DefaultEnvelope<KernelPoint, KernelSegment> {

  public KernelEnvelope(Project project, Sequence<KernelSegment> envelopeSegments) {
    super(project, envelopeSegments);
  }

}
