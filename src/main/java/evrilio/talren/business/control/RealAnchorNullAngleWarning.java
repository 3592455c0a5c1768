/*
 * Warns when an anchor's angle is exactly zero. Its gravity is a warning, so it does not block.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

/**
 * Avertissement de l'angle du tirant à 0.
 */
public class RealAnchorNullAngleWarning extends AbstractCachedControl<RealAnchor> {
    public RealAnchorNullAngleWarning(RealAnchor controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only an exact 0 fails; negative angles such as -5 pass this control.
        return controllable.getAngle() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_tirant_zero_avertissement");
    }
}
