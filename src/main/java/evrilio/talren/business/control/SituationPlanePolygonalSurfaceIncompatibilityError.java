/*
 * Reports an error when the perturbations method is used with a polygonal failure surface of
 * exactly two points, which form a single straight segment. Wall calculations, other methods and
 * circular surfaces pass before the count is read.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationPlanePolygonalSurfaceIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationPlanePolygonalSurfaceIncompatibilityError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() ==
				StabilityCalculationType.WALL_CALCULATION;
		boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) { return true; }
		if (controllable.getCalculationMethod() != CalculationMethod.PERTURBATIONS) { return true; }
		if (controllable.getFailureSurfaceType().isCircular()) { return true; }
		// Only a count of exactly 2 fails here. Counts of 0, 1 or 3 and more pass this control.
		return controllable.getPolygonalSurfacePointCount() != 2;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("dans_le_cas_des_surface_quelconques_tout_a_fait_planes_incompatible_avec_perturbation");
	}
}
