/*
 * Error control that rejects a negative wall base soil weight, only for a wall calculation of type
 * LOCAL_EXTERNAL_CALCULATION. Every other situation passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallStabilityCalculationType;

public class SituationNegativeWallBaseSoilWeightError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationNegativeWallBaseSoilWeightError(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (!wallCalculation) return true;
        // Other wall calculation types pass whatever the weight value.
        if (controllable.getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) return true;
        // Zero is accepted: 0.0 passes, -0.5 fails. A NaN weight also fails, since any comparison
        // with NaN is false.
        return controllable.getWallBaseSoilWeight() >= 0D;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("situation_poids_terres_base_negatif_erreur");
    }

}
