/*
 * Warns when any strip of the family has a negative angle; an empty family passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.StripFamily;

/**
 * Displays a warning if one of the strips exhibits a negative angle.
 */
public class StripFamilyNegativeAngleWarning extends AbstractCachedControl<StripFamily> {
    public StripFamilyNegativeAngleWarning(StripFamily stripFamily) {
        super(stripFamily);
    }

    @Override
    protected boolean isPassedImpl() {
        for (CompiledStrip strip : controllable) {
            // Only strictly negative angles fail; 0.0 passes.
            if (strip.getAngle() < 0.0)
                return false;
        }
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_bande_inferieur_zero_avertissement");
    }
}
