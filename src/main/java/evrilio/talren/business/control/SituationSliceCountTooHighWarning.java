package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * The number of slices computed should be less than a CST value.<br>
 * This is only relevant in case of a slice method combined with circular
 * failure surface (not in any other case)<br>
 * Out of Wall calculation context<br>
 */
public class SituationSliceCountTooHighWarning extends AbstractCachedControl<ReadOnlySituation> {
    /**
     * Maximum slice count
     */
    private static final int SLICE_COUNT_MAX = 1000;

    public SituationSliceCountTooHighWarning(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // A wall calculation needs both the project type and the situation flag.
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        // Yield design, together with non-circular surfaces below, skips the check, so only a
        // slice method on a circular surface is counted.
        if (controllable.getCalculationMethod().isYieldDesign())
            return true;

        if (!controllable.getFailureSurfaceType().isCircular())
            return true;

        // The limit is inclusive: 1000 slices pass, 1001 warn.
        return controllable.getSliceCount() <= SLICE_COUNT_MAX;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_tranches_trop_grand_avertissement");
    }
}
