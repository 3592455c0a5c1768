/*
 * Error control that fails when the number of Y centres is missing for a manual circular failure
 * surface. A wall calculation exempts the situation, meaning both the project-level
 * WALL_CALCULATION type and isWallCalculation() on the situation's wall type must hold. A
 * yield-design method or a different failure surface type exempts it as well.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularYCenterCountNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationManualCircularYCenterCountNotDefinedError(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        return wallCalculation
                || controllable.getCalculationMethod().isYieldDesign()
                || controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE
                || controllable.isYCenterCountEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_centre_y_pas_encore_saisie_erreur");
    }

}
