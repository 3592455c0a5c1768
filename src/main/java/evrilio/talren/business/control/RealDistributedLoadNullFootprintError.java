/*
 * Reports as an error a distributed load whose two end points coincide within a tolerance, which
 * leaves it with no footprint.
 */
package evrilio.talren.business.control;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Erreur : Distributed load footprint is null : {@link RealDistributedLoad#getPoint1()}
 * is equal (or nearly, with a tolerance) to {@link RealDistributedLoad#getPoint2()}
 */
public class RealDistributedLoadNullFootprintError extends AbstractCachedControl<RealDistributedLoad> {
    public RealDistributedLoadNullFootprintError(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // An unattached load passes without any measurement.
        if (controllable.getProject() == null) return true;
        // Euclidean distance with a 1e-3 tolerance: (1, 1) and (1, 1.0005) are 0.0005 apart and
        // fail, while (1, 1) and (1, 1.002) pass. The centre warning uses the same tolerance for
        // its segment test.
        return Point2D.distance(controllable.getPoint1X(), controllable.getPoint1Y(), controllable.getPoint2X(), controllable.getPoint2Y()) >= 1e-3;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("charge_repartie_emprise_nulle_erreur");
    }
}
