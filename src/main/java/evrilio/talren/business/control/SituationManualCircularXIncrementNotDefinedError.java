/*
 * Error control that requires the X increment of a manual circular failure surface. It passes
 * unchecked for a wall calculation, where the project is WALL_CALCULATION and the wall type says
 * isWallCalculation(). It also passes for a yield-design calculation method or a
 * non-manual-circular surface. Otherwise the result is whether the increment has been entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularXIncrementNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationManualCircularXIncrementNotDefinedError(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        return wallCalculation
                || controllable.getCalculationMethod().isYieldDesign()
                || controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE
                || controllable.isXIncrementEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("increment_x_pas_saisie_erreur");
    }

}
