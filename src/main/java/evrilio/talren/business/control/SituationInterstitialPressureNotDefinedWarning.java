/*
 * Warns when every polygonal surface point has a pore pressure of exactly zero. This applies to a
 * non-circular failure surface outside wall calculation and yield design, with hydraulic data
 * given along the failure surface. The early exits pass all other configurations.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationInterstitialPressureNotDefinedWarning extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationInterstitialPressureNotDefinedWarning(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		if (controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation())
			return true;

		if (controllable.getCalculationMethod().isYieldDesign())
			return true;

		if (controllable.getFailureSurfaceType().isCircular())
			return true;

		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)
			return true;

		// Counts points whose pore pressure equals 0 exactly; no tolerance is applied.
		int nullPorePressureCount = 0;
		for (ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint : controllable.getPolygonalSurfacePoints())
			if (polygonalSurfacePoint.getPorePressure() == 0d)
				nullPorePressureCount++;

		// Passes if at least one point is nonzero: 2 zero points out of 5 gives 2 < 5 and passes,
		// while 5 out of 5 fails. If the point count is 0, then 0 < 0 is false and the control
		// fails.
		return nullPorePressureCount < controllable.getPolygonalSurfacePointCount();
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("pressions_interstitielles_non_definies_avertissement");
	}
}
