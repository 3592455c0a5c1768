/*
 * Reports as an error an anchor whose total length, grouted plus ungrouted, is zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

/**
 * Erreur {@link RealAnchor}'s grouted and ungrouted lengths sum is 0
 */
public class RealAnchorNullLengthError extends AbstractCachedControl<RealAnchor> {
    public RealAnchorNullLengthError(RealAnchor controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // The sum is tested, not each part: grouted 0 and ungrouted 3 passes, while grouted 2 and
        // ungrouted -2 fails because they sum to 0.
        return controllable.getGroutedLength() + controllable.getUngroutedLength() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur");
    }
}
