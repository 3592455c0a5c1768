package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * The number of failure surfaces to be be computed for the current situation should not exceed a CST value.<br>
 * This rule is bypassed if the wall calculation is enabled<br>
 */
public class SituationTooManySurfaceWarning extends AbstractCachedControl<ReadOnlySituation> {

    public SituationTooManySurfaceWarning(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // Bypassed in wall calculation context
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        final int potentialFailureSurfaceCount = controllable.getStabilityResultManager().getPotentialFailureSurfaceCount();

        // Warn only when the count exceeds 15000 without exceeding the error threshold of 50000
        return (potentialFailureSurfaceCount <= 15000 || potentialFailureSurfaceCount > 50000);
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("trop_surface_a_calculer_avertissement");
    }

}
