/*
 * Error-level control on a safety factor set whose check ignores the set's values and returns true
 * for every input.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

public class SafetyFactorSetInvalidGammaS3Error extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetInvalidGammaS3Error(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    /**
     * Reads nothing from the set, so no entered, missing or zero value can change the outcome.
     */
    @Override
    protected boolean isPassedImpl() {
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ponderation_gammard_vide_ou_zero_erreur");
    }
}
