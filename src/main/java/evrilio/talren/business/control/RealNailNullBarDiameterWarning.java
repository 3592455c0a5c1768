/*
 * Warns when a nail's bar diameter is zero, but only for a nail whose Tr is not precalculated.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement du diamètre des barres du clou qui est à 0.
 */
public class RealNailNullBarDiameterWarning extends AbstractCachedControl<RealNail> {
    public RealNailNullBarDiameterWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // This is the opposite guard to the negative Tr warning, so for any nail exactly one of
        // the two checks is active.
        if (controllable.isTrPrecalculated()) return true;
        // Exact zero test, so negative diameters pass.
        return controllable.getBarDiameter() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("diametre_barre_zero_avertissement");
    }
}
