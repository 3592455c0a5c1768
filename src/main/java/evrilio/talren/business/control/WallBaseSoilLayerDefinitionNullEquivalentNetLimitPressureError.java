/*
 * Reports an ERROR when a base soil layer definition has an equivalent net limit pressure of zero
 * or less, but only in a pressiometric, local external wall calculation. isPassedImpl walks from
 * the definition's situation up to its stage and project and returns true at the first guard that
 * does not match. Only after all guards pass does it compute the layers found downstream and under
 * the wall, to check whether this definition's layer is among them.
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
 * Contrôle, pour une ReadOnlyWallBaseSoilLayerDefinition donnée, si la pression limite nette équivalente est nulle.
 * 
 */
public class WallBaseSoilLayerDefinitionNullEquivalentNetLimitPressureError extends AbstractCachedControl<ReadOnlyWallBaseSoilLayerDefinition> {

    public WallBaseSoilLayerDefinitionNullEquivalentNetLimitPressureError(ReadOnlyWallBaseSoilLayerDefinition controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getSituation().getStage().getProject().getStabilityCalculationType() != StabilityCalculationType.WALL_CALCULATION) {
            return true;
        }

        // A project set to WALL_CALCULATION can still hold a situation whose own wall stability
        // type is not a wall calculation. Such a situation passes.
        if (!controllable.getSituation().getWallStabilityCalculationType().isWallCalculation()) {
        	return true;
        }

        // Narrows the check to LOCAL_EXTERNAL_CALCULATION. Any other wall calculation type passes.
        if (controllable.getSituation().getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
        	return true;
        }

        // Only the PRESSIOMETRICAL subsoil dimensioning method is checked here. Every other method
        // passes.
        if (controllable.getSituation().getWallSubsoilDimensioningMethod() != SubsoilDimensioningMethod.PRESSIOMETRICAL) {
        	return true;
        }

        // Two calculators over the same situation produce the layer data for DOWNSTREAM and for
        // UNDER_THE_WALL. append combines them so that one distinct-layer list covers both zones.
        WallBaseSoilLayerData data = WallBaseSoilLayerData.append(
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL));

        // A definition whose soil layer appears in neither zone passes, whatever its pressure.
        if (!data.getDistinctSoilLayers().contains2(controllable.getSoilLayer())) {
        	return true;
        }
        
        // Zero or a negative value fails. For example, 0.0 gives false and 0.5 gives true.
        return controllable.getEquivalentNetLimitPressure() > 0.0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("pression_limite_nette_equivalente_nulle_erreur");
    }

}
