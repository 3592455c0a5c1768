package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Raised if the real {@link RealNail} has a null {@code Rsc} value.
 */
public class RealNailNullRscError extends AbstractCachedControl<RealNail> {
    public RealNailNullRscError(RealNail realNail) {
        super(realNail);
    }

    /**
     * Passes without looking at Rsc when it was calculated with Qs, so a zero there is not
     * reported. Otherwise an Rsc of exactly 0 fails and raises an error.
     */
    @Override
    protected boolean isPassedImpl() {
        if (controllable.isRscCalculatedWithQs()) {
            // If the value has been calculated, no need to perform a check.
            return true;
        } else {
            // Only exact zero fails; a negative Rsc passes this control.
            return controllable.getRsc() != 0;
        }
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("rsc_zero_erreur");
    }

}
