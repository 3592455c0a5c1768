/*
 * Checks that the gamma-prime-S1 factor of a safety factor set is entered and strictly positive,
 * and raises an error-level control otherwise.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

public class SafetyFactorSetInvalidGammaPrimeS1Error extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetInvalidGammaPrimeS1Error(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    /**
     * Missing input is treated like a zero or negative value: the check passes only when the
     * entered flag is set and the value is above zero, such as 1.1.
     */
    @Override
    protected boolean isPassedImpl() {
        return (
                this.controllable.isGammaPrimeS1Entered() ?
                        this.controllable.getGammaPrimeS1() > 0
                        : false
        );
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ponderation_gammaPrimeSl_vide_ou_zero_erreur");
    }
}
