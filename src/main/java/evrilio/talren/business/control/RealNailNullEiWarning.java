/*
 * Warns when a nail's Ei is zero, unless its calculation rule imposes the shear.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement de EI du clou qui est à 0 (hors cisaillement imposé).
 */
public class RealNailNullEiWarning extends AbstractCachedControl<RealNail> {
    public RealNailNullEiWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // With imposed shear the check is skipped. The plasticization moment warning shares this
        // guard.
        if (controllable.getCalculationRule().isShearImposed()) return true;
        // Only an exact 0 fails, and negative values pass.
        return controllable.getEi() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ei_zero_avertissement");
    }
}
