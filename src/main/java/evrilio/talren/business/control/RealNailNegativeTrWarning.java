/*
 * Warns when a nail's precalculated Tr is negative.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement de la résistance à la traction du clou qui est inférieure à 0.
 */
public class RealNailNegativeTrWarning extends AbstractCachedControl<RealNail> {
    public RealNailNegativeTrWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Applies only when Tr is precalculated; otherwise the nail passes regardless of getTr.
        // The bar diameter and elastic limit warnings use the opposite guard.
        if (!controllable.isTrPrecalculated()) return true;
        // Zero passes here and -1 fails.
        return controllable.getTr() >= 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("tr_inferieur_zero_avertissement");
    }
}
