package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * The number of soil layer conditions in the current situation shall not exceed a certain threshold<br>
 * This rule is bypassed if the wall calculation is enabled<br>
 */
public class SituationTooManySoilLayerConditionError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationTooManySoilLayerConditionError(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // Bypassed in wall calculation context
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        // At most 2 soil layer conditions pass, matching the message label.
        return controllable.getSoilLayerConditionCount() <= 2;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("version_actuelle_supporte_deux_conditions");

    }

}
