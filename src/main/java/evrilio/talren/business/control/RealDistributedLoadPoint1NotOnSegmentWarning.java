/*
 * Warns when point 1 of a distributed load lies on no segment, using the segment test of the
 * abstract base class. The gravity is inherited.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * AVERTISSEMENT : Le point 1 de la charge répartie n'est pas sur un segment
 */
public class RealDistributedLoadPoint1NotOnSegmentWarning extends AbstractDistributedLoadPointNotOnSegmentWarning<RealDistributedLoad> {
    public RealDistributedLoadPoint1NotOnSegmentWarning(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // With no project there are no segments to test against, so the load passes.
        if (controllable.getProject() == null) return true;
        // Called without an explicit tolerance, unlike the centre warning, which passes 1e-3.
        return isPointOnASegment(controllable.getPoint1());
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("charge_repartie_point_1_hors_segment_avertissement");
    }
}
