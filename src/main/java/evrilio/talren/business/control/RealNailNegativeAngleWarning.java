/*
 * Warns, without blocking, when a nail's angle is negative.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement de l'angle du clou qui est inférieur à 0.
 */
public class RealNailNegativeAngleWarning extends AbstractCachedControl<RealNail> {
    public RealNailNegativeAngleWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Zero passes and -1 fails. The anchor angle warning instead flags only exactly zero, and
        // this check has no project guard.
        return controllable.getAngle() >= 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_clou_inferieur_zero_avertissement");
    }
}
