/*
 * Warns when a nail's plasticization moment is zero, unless its calculation rule imposes the
 * shear.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Avertissement du moment de plastification du clou qui est à 0.
 */
public class RealNailNullPlasticizationMomentWarning extends AbstractCachedControl<RealNail> {
    public RealNailNullPlasticizationMomentWarning(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // The check is skipped under imposed shear, with the same guard as the Ei warning, so the
        // two warnings are active or inactive together.
        if (controllable.getCalculationRule().isShearImposed()) return true;
        // Only an exact 0 fails, and negative moments pass.
        return controllable.getPlasticizationMoment() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("moment_plastification_zero_avertissement");
    }
}
