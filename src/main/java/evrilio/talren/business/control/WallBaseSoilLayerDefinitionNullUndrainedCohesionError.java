/*
 * Reports an ERROR when a base soil layer definition has an undrained cohesion of zero or less,
 * but only in a local external wall calculation dimensioned FROM_UNDRAINED_SHEAR_PROPERTIES.
 * isPassedImpl walks from the definition's situation up to its stage and project and returns true
 * at the first guard that does not match. Only after all guards pass does it compute the
 * downstream and under-the-wall layers, to see whether this definition's layer is among them.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyWallBaseSoilLayerDefinition;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.WallBaseSoilLayerData;
import evrilio.talren.business.WallBaseSoilLayerDataCalculator;
import evrilio.talren.business.WallBaseSoilLayerLocation;
import evrilio.talren.business.WallStabilityCalculationType;

/**
 * Contrôle, pour une ReadOnlyWallBaseSoilLayerDefinition, si la cohésion non drainée est nulle.
 * 
 */
public class WallBaseSoilLayerDefinitionNullUndrainedCohesionError extends AbstractCachedControl<ReadOnlyWallBaseSoilLayerDefinition> {

    public WallBaseSoilLayerDefinitionNullUndrainedCohesionError(ReadOnlyWallBaseSoilLayerDefinition controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getSituation().getStage().getProject().getStabilityCalculationType() != StabilityCalculationType.WALL_CALCULATION) {
            return true;
        }
        
        // A project set to WALL_CALCULATION can still hold a situation whose wall stability type
        // is not a wall calculation. Such a situation passes.
        if (!controllable.getSituation().getWallStabilityCalculationType().isWallCalculation()) {
        	return true;
        }

        if (controllable.getSituation().getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
        	return true;
        }

        // This is the same method that the friction-and-cohesion and net-volumic-weight controls
        // exempt. Here, every other method passes instead.
        if (controllable.getSituation().getWallSubsoilDimensioningMethod() != SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES) {
        	return true;
        }

        // Two calculators over the same situation produce the layer data for DOWNSTREAM and for
        // UNDER_THE_WALL. append combines them into one list of distinct layers.
        WallBaseSoilLayerData data = WallBaseSoilLayerData.append(
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL));

        // A definition whose soil layer appears in neither zone passes, whatever its cohesion.
        if (!data.getDistinctSoilLayers().contains2(controllable.getSoilLayer())) {
        	return true;
        }

        // Zero or a negative value fails. For example, 0.0 gives false and 30.0 gives true.
        return controllable.getUndrainedCohesion() > 0.0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("cohesion_non_drainee_nulle_erreur");
    }

}
