/*
 * Reports as an error a negative distributed-load angle. It applies only to a load attached to a
 * project whose default calculation method is not a slice method.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Erreur de l'angle de la ligne de charge (doit être >= 0).
 */
public class RealDistributedLoadNegativeAngleError extends AbstractCachedControl<RealDistributedLoad> {
    public RealDistributedLoadNegativeAngleError(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // An unattached load passes, since there is no calculation method to consult.
        if (controllable.getProject() == null) return true;
        // Under a slice method the angle is not checked at all, so any value passes.
        if (controllable.getProject().getDefaultCalculationMethod().isSliceMethod()) return true;
        // Zero is allowed, while -0.5 fails.
        return controllable.getAngle() >= 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("charge_repartie_angle_negatif_erreur");
    }
}
