/*
 * Checks that the gamma-phi factor of a safety factor set has been entered and is strictly
 * positive, and reports an error-level message when it is not.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

public class SafetyFactorSetInvalidGammaPhiError extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetInvalidGammaPhiError(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    /**
     * A value that was never entered fails just as zero or a negative value does; for example 1.25
     * passes, while 0 and -1 fail.
     */
    @Override
    protected boolean isPassedImpl() {
        return (
                this.controllable.isGammaPhiEntered() ?
                        this.controllable.getGammaPhi() > 0
                        : false
        );
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ponderation_gammaPhi_vide_ou_zero_erreur");
    }
}
