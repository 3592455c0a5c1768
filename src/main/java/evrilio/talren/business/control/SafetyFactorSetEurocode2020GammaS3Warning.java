/*
 * Decides by the set's type and, for Eurocode 2020 sets, by whether the project's default
 * calculation method is a slice method. Warning gravity and a key-based message label are defined
 * for the case where the check reports a failure.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

/**
 * Warning about gammaS3 for Eurocode 2020 safety factor sets.
 * The check currently always passes.
 */
public class SafetyFactorSetEurocode2020GammaS3Warning extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetEurocode2020GammaS3Warning(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    @Override
    protected boolean isPassedImpl() {
        // Sets of any other type pass without the project being read.
        if (!controllable.getSafetyFactorSetType().isEurocode2020()) {
            return true;
        } else if (controllable.getProject().getDefaultCalculationMethod().isSliceMethod()) {
            // Slice-method projects pass here, and the remaining branch below also returns true.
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
        return Resource.getLabel("eurocode_2020_gamma_rd_avertissement");
    }

}
