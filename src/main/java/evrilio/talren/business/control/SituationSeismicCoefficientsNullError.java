/*
 * Reports an error when seismic characteristics are defined and automatic search of the most
 * critical seismic combination is on, yet both seismic coefficients are zero. Wall calculations
 * skip the check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationSeismicCoefficientsNullError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSeismicCoefficientsNullError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) {
            return true;
        }

        if (!controllable.isSeismicCharacteristicsDefined()) {
            return true;
        }

        if (!controllable.isAutomaticSearchOfMostCriticalSeismicCombination()) {
            return true;
        }

        // Passes if either coefficient is non-zero, so only ahg = 0.0 and avg = 0.0 together fail.
        // The comparison is exact: -0.0 also counts as zero, while a tiny value such as 1e-9
        // passes.
        return controllable.getAhgCoefficient() != 0.0 || controllable.getAvgCoefficient() != 0.0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("coefficients_sismiques_nuls");
    }
}
