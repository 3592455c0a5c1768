/*
 * Reports an error when a situation with a non-circular failure surface has fewer than two
 * polygonal points. Wall calculations and yield-design methods pass without the count being read,
 * as do circular surfaces.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNotEnoughPolygonalSurfacePointError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationNotEnoughPolygonalSurfacePointError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() ==
				StabilityCalculationType.WALL_CALCULATION;
		boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) { return true; }
		if (controllable.getCalculationMethod().isYieldDesign()) { return true; }
		if (controllable.getFailureSurfaceType().isCircular()) { return true; }
		// A count of 0 or 1 fails; 2 or more passes.
		return controllable.getPolygonalSurfacePointCount() >= 2;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("polygonal_pas_assez_points_erreur");
	}
}
