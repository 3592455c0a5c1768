/*
 * Reports an error when circles must be tangent to the top of a soil layer but the situation names
 * no layer. isPassedImpl walks a chain of exemptions in order and returns true at the first that
 * applies. Only the final null check can fail it.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Erreur : couche de sol non définie en mode circulaire tangent au toit d'une couche.
 * 
 *
 */
public class SituationCircularTangentModeSoilLayerNotDefinedError
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationCircularTangentModeSoilLayerNotDefinedError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		if (controllable.getCalculationMethod().isYieldDesign())
			return true;
		
		if (controllable.getFailureSurfaceType().isPolygonal()
			|| controllable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
			return true;
		
		// Only the tangent-to-layer search mode needs a layer, so every other circular search mode
		// passes here.
		if (controllable.getCircularSearchType() != CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER)
			return true;
		
		// An assigned substratum meets the requirement on its own, so a null soil layer is then
		// accepted.
		if (controllable.isSubstratumAssigned())
			return true;
		
		return controllable.getAssignedSoilLayer() != null;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("couche_de_sol_null_pour_surface_de_rupture_erreur");
	}

}
