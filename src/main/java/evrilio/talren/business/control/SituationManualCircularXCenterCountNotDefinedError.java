/*
 * Error control that fails when the number of X centres has not been entered for a manual circular
 * failure surface. A wall calculation passes without looking at the count. Here that means the
 * project type is WALL_CALCULATION and the situation's wall type reports isWallCalculation(). A
 * yield-design method or any other failure surface type also passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularXCenterCountNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationManualCircularXCenterCountNotDefinedError(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        return wallCalculation
                || controllable.getCalculationMethod().isYieldDesign()
                || controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE
                || controllable.isXCenterCountEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_centre_x_pas_encore_saisie_erreur");
    }

}
