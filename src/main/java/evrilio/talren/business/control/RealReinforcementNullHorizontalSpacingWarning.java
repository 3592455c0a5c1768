/*
 * Flags a real reinforcement whose horizontal spacing equals zero, at warning rather than error
 * gravity, with a message label fetched by key.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * Returns {@code false} when the controlled real reinforcement has
 * horizontal spacing of 0.
 */
public class RealReinforcementNullHorizontalSpacingWarning extends AbstractCachedControl<RealReinforcement> {
    public RealReinforcementNullHorizontalSpacingWarning(RealReinforcement realReinforcement) {
        super(realReinforcement);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only an exact zero fails: -1.5 passes, while -0.0 fails because Java compares -0.0 as
        // equal to 0.0. The family-level spacing check uses <= 0 instead.
        return controllable.getHorizontalSpacing() != 0.;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("espacement_reinforcement_zero_avertissement");
    }

}
