package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * Returns {@code false} when the controlled real strip has
 * a null {@code Tr} value.
 */
public class RealStripNullTrWarning extends AbstractCachedControl<RealStrip> {
    public RealStripNullTrWarning(RealStrip realStrip) {
        super(realStrip);
    }

    /**
     * Only an exact Tr of 0 raises the warning; negative values pass.
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getTr() != 0.;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("tr_bande_zero_avertissement");
    }
}
