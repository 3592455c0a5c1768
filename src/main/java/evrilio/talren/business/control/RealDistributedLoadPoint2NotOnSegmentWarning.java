/*
 * Warns when point 2 of a distributed load lies on no segment, using the segment test of the
 * abstract base class. The gravity is inherited.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * AVERTISSEMENT : Le point 2 de la charge répartie n'est pas sur un segment
 */
public class RealDistributedLoadPoint2NotOnSegmentWarning extends AbstractDistributedLoadPointNotOnSegmentWarning<RealDistributedLoad> {
    public RealDistributedLoadPoint2NotOnSegmentWarning(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // With no project there are no segments to test against, so the load passes.
        if (controllable.getProject() == null) return true;
        // Uses the default tolerance of the base class test, not the explicit 1e-3 that the centre
        // warning passes.
        return isPointOnASegment(controllable.getPoint2());
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("charge_repartie_point_2_hors_segment_avertissement");
    }
}
