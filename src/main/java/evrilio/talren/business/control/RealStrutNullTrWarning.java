package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrut;

/**
 * Returns {@code false} when the controlled real strut anchoring has
 * a null {@code Tr} value.
 */
public class RealStrutNullTrWarning extends AbstractCachedControl<RealStrut> {
    public RealStrutNullTrWarning(RealStrut realStrut) {
        super(realStrut);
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
        return Resource.getLabel("tr_buton_zero_avertissement");
    }
}
