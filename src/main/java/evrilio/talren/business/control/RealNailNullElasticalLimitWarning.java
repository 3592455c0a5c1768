/*
 * Warns when a nail's elastic limit is zero, but only for a nail whose Tr is not precalculated.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement de la limite élastique du clou qui est à 0.
 */
public class RealNailNullElasticalLimitWarning extends AbstractCachedControl<RealNail> {
    public RealNailNullElasticalLimitWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Same guard as the bar diameter warning: a precalculated Tr makes this value irrelevant
        // to the check, so the nail passes.
        if (controllable.isTrPrecalculated()) return true;
        // Exact zero test, so negative limits pass.
        return controllable.getElasticalLimit() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("limite_elastique_zero_avertissement");
    }
}
