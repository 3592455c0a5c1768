/*
 * Error control that requires a selected wall whenever the situation is a wall calculation. That
 * means the project type is WALL_CALCULATION and the situation's wall calculation type reports
 * isWallCalculation(). In any other case it passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNoWallSelectedError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationNoWallSelectedError(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (!wallCalculation) return true;
        // Only null counts as missing; any non-null wall satisfies the check.
        return controllable.getSelectedWall() != null;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("mur_non_selectionne");
    }

}
