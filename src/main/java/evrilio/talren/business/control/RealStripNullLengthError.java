package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * Returns {@code false} when the controlled real strip has
 * a null {@code length} value.
 */
public class RealStripNullLengthError extends AbstractCachedControl<RealStrip> {
    public RealStripNullLengthError(RealStrip realStrip) {
        super(realStrip);
    }

    /**
     * Only an exact length of 0 fails. A negative length passes this control and is left to
     * others.
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getLength() != 0.;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("longueur_bande_zero_erreur");
    }

}
