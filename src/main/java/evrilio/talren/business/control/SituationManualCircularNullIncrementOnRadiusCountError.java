/*
 * Reports an error when the number of increments on the radius for a manual circular surface has
 * been entered as zero. This applies outside wall calculation and yield design.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularNullIncrementOnRadiusCountError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationManualCircularNullIncrementOnRadiusCountError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation)
			return true;

		if (controllable.getCalculationMethod().isYieldDesign())
			return true;

		if (controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)
			return true;

		// An unentered count passes here and is left to the not-defined control, so the two never
		// report together.
		if (!controllable.isIncrementOnRadiusCountEntered())
			return true;

		// Only exactly zero fails; any other value, including a negative one, passes this check.
		return controllable.getIncrementOnRadiusCount() != 0;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("nombre_increments_egal_zero_erreur");
	}
}
