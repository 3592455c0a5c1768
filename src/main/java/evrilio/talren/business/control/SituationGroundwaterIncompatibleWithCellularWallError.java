/*
 * Reports an error when a cellular wall is selected under an effective wall calculation and the
 * stage's hydraulic condition is anything other than NOTHING.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlySituation;

public class SituationGroundwaterIncompatibleWithCellularWallError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationGroundwaterIncompatibleWithCellularWallError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		// Uses the effective wall calculation type rather than combining the project stability
		// type with the situation setting.
		if (!controllable.getEffectiveWallStabilityCalculationType().isWallCalculation())
			return true;

		if (controllable.getSelectedWall() == null)
			return true;

		if (!controllable.getSelectedWall().getWallType().isCellular())
			return true;
		
		// Any defined groundwater condition, whatever its kind, fails the control.
		return controllable.getStage().getHydraulicConditionType() == HydraulicConditionType.NOTHING;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("nappe_phreatique_incompatible_avec_mur_cellulaire");
	}
}
