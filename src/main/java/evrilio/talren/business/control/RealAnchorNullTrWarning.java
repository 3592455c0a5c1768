/*
 * Warns, without blocking, when an anchor's Tr value is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

/**
 * Avertissement de la résistance à la traction du tirant à 0.
 */
public class RealAnchorNullTrWarning extends AbstractCachedControl<RealAnchor> {
    public RealAnchorNullTrWarning(RealAnchor controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Exact comparison, so negative values pass this control and only 0 fails.
        return controllable.getTr() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("tr_tirant_zero_avertissement");
    }
}
