/*
 * Fails when any strip of the family has a length of zero or less; an empty family passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.StripFamily;

/**
 * Displays an error if one of the strips exhibits a null length.
 */
public class StripFamilyNullLengthError extends AbstractCachedControl<StripFamily> {
    public StripFamilyNullLengthError(StripFamily stripFamily) {
        super(stripFamily);
    }

    @Override
    protected boolean isPassedImpl() {
        for (CompiledStrip strip : controllable) {
            // Uses <= so that both zero and negative lengths fail.
            if (strip.getLength() <= 0.0)
                return false;
        }
        return true;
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
