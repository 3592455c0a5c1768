/*
 * Reports an error when a manual circular failure surface is used outside wall calculation and
 * yield design, and the number of increments on the radius has not been entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationManualCircularIncrementOnRadiusCountNotDefinedError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationManualCircularIncrementOnRadiusCountNotDefinedError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation)
			return true;

		// Yield design is exempt, as are all surface types other than manual circular.
		if (controllable.getCalculationMethod().isYieldDesign())
			return true;

		if (controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)
			return true;

		// Only whether a value was entered matters here; a zero value is rejected separately by
		// SituationManualCircularNullIncrementOnRadiusCountError.
		return controllable.isIncrementOnRadiusCountEntered();
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("nombre_increment_pas_saisi_erreur");
	}
}
