/*
 * Reports an ERROR when a base soil layer definition in a local external wall calculation has a
 * net volumic weight of zero or less. The guards exempt, each by returning true: non-wall
 * projects, situations that are not local external wall calculations, instrumentation-based
 * subsoil methods and FROM_UNDRAINED_SHEAR_PROPERTIES. Whatever remains is checked only when its
 * layer lies downstream of or under the wall.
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
 * Contrôle, pour une ReadOnlyWallBaseSoilLayerDefinition, si le poids volumique déjaugé est nul.
 * 
 */
public class WallBaseSoilLayerDefinitionNullNetVolumicWeightError extends AbstractCachedControl<ReadOnlyWallBaseSoilLayerDefinition> {

    public WallBaseSoilLayerDefinitionNullNetVolumicWeightError(ReadOnlyWallBaseSoilLayerDefinition controllable) {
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

        // Instrumentation-based methods are exempt here in every case. By contrast, the
        // friction-and-cohesion control still checks them for INTERMEDIATE behaviour.
        if (controllable.getSituation().getWallSubsoilDimensioningMethod().isFromInstrumentation()) {
        	return true;
        }

        if (controllable.getSituation().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES) {
        	return true;
        }
        
        // Layer data for DOWNSTREAM and for UNDER_THE_WALL comes from separate calculators over
        // the same situation. It is combined with append so that the membership test covers both
        // zones.
        WallBaseSoilLayerData data = WallBaseSoilLayerData.append(
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
                new WallBaseSoilLayerDataCalculator(controllable.getSituation()).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL));

        // A definition whose layer appears in neither zone passes, whatever its weight.
        if (!data.getDistinctSoilLayers().contains2(controllable.getSoilLayer())) {
        	return true;
        }

        // Zero or a negative value fails. For example, 0 gives false and 10 gives true.
        return controllable.getNetVolumicWeight() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("poids_volumique_dejauge_nul_erreur");
    }

}
