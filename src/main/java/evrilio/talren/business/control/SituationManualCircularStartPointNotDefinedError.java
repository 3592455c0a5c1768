/*
 * Error control for manual circular failure surfaces. It fails when the X or Y coordinate of the
 * start point is missing. It passes without checking the coordinates in three cases: a wall
 * calculation, a yield-design calculation method, or a failure surface type other than
 * MANUAL_CIRCULAR_SURFACE.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularStartPointNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationManualCircularStartPointNotDefinedError(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();

        // Because && binds tighter than ||, both coordinates must be entered. For example, X
        // entered with Y missing makes every clause false, so the error is reported.
        return wallCalculation || controllable.getCalculationMethod().isYieldDesign() || controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE
                || controllable.isStartPointXEntered() && controllable.isStartPointYEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("zone_recherche_pas_saisie_erreur");
    }

}
