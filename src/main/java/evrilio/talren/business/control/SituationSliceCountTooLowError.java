package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * The number of slices computed should be equal to or greater than a CST value.<br>
 * This is only relevant in case of a slice method combined with circular
 * failure surface (not in any other case)<br>
 * Out of Wall calculation context<br>
 */
public class SituationSliceCountTooLowError extends AbstractCachedControl<ReadOnlySituation> {
    /**
     * Minimum slice count
     */
    private static final int SLICE_COUNT_MIN = 2;

    public SituationSliceCountTooLowError(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // A wall calculation needs both the project type and the situation flag.
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        // Only a slice method on a circular surface is checked, matching
        // SituationSliceCountTooHighWarning.
        if (controllable.getCalculationMethod().isYieldDesign())
            return true;

        if (!controllable.getFailureSurfaceType().isCircular())
            return true;

        // The minimum is inclusive: 2 slices pass, 1 or 0 fail.
        return controllable.getSliceCount() >= SLICE_COUNT_MIN;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_tranches_trop_petit_erreur");
    }
}
