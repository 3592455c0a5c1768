/*
 * Reports an error when a safety factor set's gammaMin is not entered or is not strictly positive,
 * checking the entered flag first and then the value.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

/**
 * Returns {@code false} when the controlled safety factor set has
 * gammamin field not entered or <= 0.
 */
public class SafetyFactorSetInvalidGammaMinError extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetInvalidGammaMinError(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only an entered value above zero passes: an entered 0 fails, 1.0 passes, and a field
        // that is not entered fails without being read.
        return controllable.isGammaMinEntered() && controllable.getGammaMin() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ponderation_gammaMin_vide_ou_zero_erreur");
    }

}
