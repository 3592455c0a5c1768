/*
 * Reports an ERROR when a base soil layer definition in a local external wall calculation has both
 * its friction angle and its cohesion at zero or below. After the project and wall-type guards,
 * the code splits on the subsoil dimensioning method. Instrumentation-based methods are checked
 * only for INTERMEDIATE behaviour, FROM_UNDRAINED_SHEAR_PROPERTIES is exempt, and the remaining
 * methods are checked directly. In each checked branch, the layer must appear among the distinct
 * layers downstream or under the wall before its values are tested.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyWallBaseSoilLayerDefinition;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.WallBaseSoilLayerData;
import evrilio.talren.business.WallBaseSoilLayerDataCalculator;
import evrilio.talren.business.WallBaseSoilLayerLocation;
import evrilio.talren.business.WallStabilityCalculationType;

/**
 * Contrôle, pour une ReadOnlyWallBaseSoilLayerDefinition, si l'angle de frottement et la cohésion sont tous les deux nuls.
 * 
 */
public class WallBaseSoilLayerDefinitionNullFrictionAngleAndCohesionError extends AbstractCachedControl<ReadOnlyWallBaseSoilLayerDefinition> {

    public WallBaseSoilLayerDefinitionNullFrictionAngleAndCohesionError(ReadOnlyWallBaseSoilLayerDefinition controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getSituation().getStage().getProject().getStabilityCalculationType() != StabilityCalculationType.WALL_CALCULATION) {
            return true;
        }

        if (!controllable.getSituation().getWallStabilityCalculationType().isWallCalculation()) {
        	return true;
        }

        if (controllable.getSituation().getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
        	return true;
        }
        
        // Instrumentation-based methods always return from inside this block. The
        // FROM_UNDRAINED_SHEAR_PROPERTIES test below therefore sees only the other methods.
        if (controllable.getSituation().getWallSubsoilDimensioningMethod().isFromInstrumentation()) {
        	
            // Any subsoil behaviour type other than INTERMEDIATE passes without the layer data
            // being computed.
            if (controllable.getSituation().getWallSubsoilBehaviorType() != SubsoilBehaviorType.INTERMEDIATE) {
            	return true;
            }

            // The layer data for both zones is computed only in this branch, once the behaviour
            // type is known to be INTERMEDIATE.
            WallBaseSoilLayerData data = WallBaseSoilLayerData.append(
                    new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
                    new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL));

            if (!data.getDistinctSoilLayers().contains2(controllable.getSoilLayer())) {
            	return true;
            }
            
            // One positive value is enough to pass. For example, a friction angle of 0 with a
            // cohesion of 5 passes, while both at 0 fails.
            return controllable.getFrictionAngle() > 0 || controllable.getCohesion() > 0;
        }

        // This method is exempt. Every other method that is not instrumentation-based goes on to
        // the layer check below.
        if (controllable.getSituation().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES) {
        	return true;
        }
        
        // Same combination as in the instrumentation branch: DOWNSTREAM and UNDER_THE_WALL data
        // merged by append into one list of distinct layers.
        WallBaseSoilLayerData data = WallBaseSoilLayerData.append(
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL));

        if (!data.getDistinctSoilLayers().contains2(controllable.getSoilLayer())) {
        	return true;
        }

        // Same rule as the instrumentation branch: the check fails only when neither the friction
        // angle nor the cohesion is above zero.
        return controllable.getFrictionAngle() > 0 || controllable.getCohesion() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_frottement_et_cohesion_zero_erreur");
    }

}
