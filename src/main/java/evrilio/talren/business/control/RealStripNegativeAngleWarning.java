/*
 * Warns when a real strip's angle is below zero. The result depends on the strip alone and is
 * reported at warning gravity with a label fetched by key.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * Returns {@code false} when the controlled real strip has
 * a negative angle.
 */
public class RealStripNegativeAngleWarning extends AbstractCachedControl<RealStrip> {
    public RealStripNegativeAngleWarning(RealStrip realStrip) {
        super(realStrip);
    }

    @Override
    protected boolean isPassedImpl() {
        // Zero is accepted: an angle of 0 passes and -0.1 fails.
        return controllable.getAngle() >= 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_bande_inferieur_zero_avertissement");
    }

}
