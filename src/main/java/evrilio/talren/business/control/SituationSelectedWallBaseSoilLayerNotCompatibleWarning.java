/*
 * Warns when the selected shear soil layer's cohesion type does not match the chosen subsoil
 * dimensioning method. This applies to a local external wall calculation whose dimensioning uses
 * shear properties. Unlike the slope controls, it applies only to wall calculations, and it passes
 * when no shear layer is selected.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.WallStabilityCalculationType;

public class SituationSelectedWallBaseSoilLayerNotCompatibleWarning extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSelectedWallBaseSoilLayerNotCompatibleWarning(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (!wallCalculation) {
            return true;
        }

        if (controllable.getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
            return true;
        }

        if (!controllable.getWallSubsoilDimensioningMethod().isFromShearProperties()) {
            return true;
        }

        if (controllable.getWallSelectedShearSoilLayer() == null) {
            return true;
        }

        // The two accepted pairings are a drained method with EFFECTIVE cohesion and an undrained
        // method with UNDRAINED cohesion. A drained method with an UNDRAINED layer fails. So does
        // any other shear-based method, since neither branch can match it.
        return (controllable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES
            && controllable.getWallSelectedShearSoilLayer().getCohesionType() == CohesionType.EFFECTIVE)
        || (
                controllable.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES
                        && controllable.getWallSelectedShearSoilLayer().getCohesionType() == CohesionType.UNDRAINED
        );
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("situation_couche_non_compatible_cisaillement_avertissement");
    }
}
