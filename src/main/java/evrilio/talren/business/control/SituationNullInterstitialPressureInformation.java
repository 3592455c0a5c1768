/*
 * Gives an information notice when some, but not all, polygonal surface points have a zero pore
 * pressure. The check only applies to non-wall, non-yield-design situations with a polygonal
 * failure surface whose stage gives hydraulic data along the failure surface. Every other
 * configuration passes before the points are read.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNullInterstitialPressureInformation extends AbstractCachedControl<ReadOnlySituation> {

	public SituationNullInterstitialPressureInformation(ReadOnlySituation situation) {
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
		if (controllable.getStage().getHydraulicConditionType() !=
				HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) { return true; }
		// Only a pore pressure exactly equal to 0 is counted; a small nonzero value is not.
		int nullPorePressureCount = 0;
		for (ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint : controllable.getPolygonalSurfacePoints()) {
			if (polygonalSurfacePoint.getPorePressure() == 0) {
				nullPorePressureCount++;
			}
		}
		// Only some, but not all, null pore pressures are reported
		if (nullPorePressureCount == controllable.getPolygonalSurfacePointCount()) { return true; }
		return nullPorePressureCount == 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.INFORMATION;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("il_reste_pressions_interstitielles_nulles_info");
	}
}
