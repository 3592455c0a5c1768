package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * The number of failure surfaces to be be computed for the current situation shall not exceed a CST value.<br>
 * This rule is bypassed if the wall calculation is enabled<br>
 */
public class SituationTooManySurfaceError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationTooManySurfaceError(final ReadOnlySituation situation) {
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

        // potential failure surface count should be <= 50000
        if (potentialFailureSurfaceCount > 50000)
            return false;

        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("trop_surface_a_calculer_erreur");
    }

}
