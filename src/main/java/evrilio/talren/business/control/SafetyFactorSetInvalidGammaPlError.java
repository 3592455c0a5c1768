/*
 * Checks that a safety factor set has a gamma-Pl factor entered with a value above zero, and flags
 * an error otherwise.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

public class SafetyFactorSetInvalidGammaPlError extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetInvalidGammaPlError(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    /**
     * The entered flag is tested first, so the value is read only when it was entered; 1.5 passes,
     * while 0, -0.5 or an empty entry fail.
     */
    @Override
    protected boolean isPassedImpl() {
        return (
                this.controllable.isGammaPlEntered() ?
                        this.controllable.getGammaPl() > 0
                        : false
        );
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ponderation_gammaPl_vide_ou_zero_erreur");
    }
}
