/*
 * Reports an error when seismic characteristics are defined on a non-circular failure surface
 * under a calculation method outside the exempt set. Wall calculations, the PERTURBATIONS method,
 * yield-design methods and circular surfaces all pass before the seismic data is read.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationSeismicCharacteristicsIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSeismicCharacteristicsIncompatibilityError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) {
            return true;
        }

        if (controllable.getCalculationMethod() == CalculationMethod.PERTURBATIONS) {
            return true;
        }

        if (controllable.getCalculationMethod().isYieldDesign()) {
            return true;
        }

        if (controllable.getFailureSurfaceType().isCircular()) {
            return true;
        }

        // Fails exactly when seismic characteristics are defined. Removing them, or switching to
        // an exempt method or a circular surface, clears the error.
        return !controllable.isSeismicCharacteristicsDefined();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_sismique");
    }
}
