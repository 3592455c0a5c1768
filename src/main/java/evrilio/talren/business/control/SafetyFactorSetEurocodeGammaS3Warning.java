/*
 * Decides by whether the set's type is Eurocode and, for such sets, by whether the project's
 * default calculation method is a slice method. Warning gravity and a key-based label describe the
 * reported failure.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

/**
 * Warning about gammaS3 for Eurocode safety factor sets.
 * The check currently always passes.
 */
public class SafetyFactorSetEurocodeGammaS3Warning extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetEurocodeGammaS3Warning(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    @Override
    protected boolean isPassedImpl() {
        // Non-Eurocode sets pass without the project being consulted.
        if (!controllable.getSafetyFactorSetType().isEurocode()) {
            return true;
        } else if (controllable.getProject().getDefaultCalculationMethod().isSliceMethod()) {
            // Slice-method projects pass here, and the final branch likewise returns true.
            return true;
        } else {
            return true;
        }
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("eurocode_gamma_rd_avertissement");
    }

}
