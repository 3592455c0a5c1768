package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement du rayon équivalent du scellement du clou qui est à 0 (limité aux clous dont Rsc est calculé avec
 * qs).
 */
public class RealNailNullEquivalentRadiusWarning extends AbstractCachedControl<RealNail> {
    public RealNailNullEquivalentRadiusWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only nails whose Rsc is calculated with qs are checked; all others pass.
        if (!controllable.isRscCalculatedWithQs()) return true;
        // Only an exact zero radius fails; negative values pass.
        return controllable.getEquivalentRadius() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("rayon_equivalent_scellement_zero_avertissement");
    }
}
