/*
 * Checks that the gamma-QsclEs factor of a safety factor set has been entered and exceeds zero,
 * and reports an error otherwise.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

public class SafetyFactorSetInvalidGammaQsclEsError extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetInvalidGammaQsclEsError(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    /**
     * An empty entry counts as invalid whatever number is stored; an entered 1.2 passes, while an
     * entered 0 fails because the comparison is strict.
     */
    @Override
    protected boolean isPassedImpl() {
        return (
                this.controllable.isGammaQsclEsEntered() ?
                        this.controllable.getGammaQsclEs() > 0
                        : false
        );
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("ponderation_gammaQsclEs_vide_ou_zero_erreur");
    }
}
