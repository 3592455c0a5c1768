/*
 * Reports an error when a manually defined wall base for a local external wall calculation has
 * point 1 higher than point 2. The check runs only after the early exits confirm that the selected
 * wall has a manual base with both Y values entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallStabilityCalculationType;

public class SituationInvalidManualWallBaseLineError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationInvalidManualWallBaseLineError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wallCalculation)
			return true;

		if (controllable.getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION)
			return true;

		if (controllable.getSelectedWall() == null)
			return true;

		// The wall info is looked up for the selected wall, which the previous check guarantees is
		// non-null.
		ReadOnlyWallInfo wallInfo = controllable.getWallInfoForWall(controllable.getSelectedWall());
		// Automatic bases are not checked.
		if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE)
			return true;

		// A base with only one Y value entered passes here.
		if (!wallInfo.isBasePoint1YEntered() || !wallInfo.isBasePoint2YEntered())
			return true;
		
		// Base Y values 2.0 and 3.5 pass, while 4.0 and 3.5 fail; equal values pass.
		return wallInfo.getBasePoint1Y() <= wallInfo.getBasePoint2Y();
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("situation_base_mur_pente_negative_erreur");
	}
}
