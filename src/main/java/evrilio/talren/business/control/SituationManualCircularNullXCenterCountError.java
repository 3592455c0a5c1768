/*
 * Reports an error when the number of X centers for a manual circular surface has been entered as
 * zero or less. This applies outside wall calculation and yield design.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularNullXCenterCountError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationManualCircularNullXCenterCountError(ReadOnlySituation situation)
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

		// An unentered count passes; this control judges only a value that has been entered.
		if (!controllable.isXCenterCountEntered())
			return true;

		// Both zero and negative counts fail, whereas the increment-on-radius control rejects only
		// zero.
		return controllable.getXCenterCount() > 0;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("nombre_centre_x_null_erreur");
	}
}
