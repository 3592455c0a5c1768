/*
 * Shows an information notice when a situation outside wall calculation contains two soil layer
 * conditions that compare equal with equals. isPassedImpl compares each pair once and stops at the
 * first match.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayerCondition;
import evrilio.talren.business.StabilityCalculationType;

public class SituationIdenticalSoilLayerConditionInformation extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationIdenticalSoilLayerConditionInformation(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		// Wall calculations skip the check, so duplicates there are never reported.
		if (wallCalculation)
			return true;

		Sequence<? extends ReadOnlySoilLayerCondition> soilLayerConditions = controllable.getSoilLayerConditions();
		// With j starting at i + 1, each pair is compared exactly once; 4 conditions mean 6
		// comparisons. Empty and single-element lists pass.
		for (int i = 0; i < soilLayerConditions.size(); i++)
			for (int j = i + 1; j < soilLayerConditions.size(); j++)
				if (soilLayerConditions.get(i).equals(soilLayerConditions.get(j)))
					return false;

		return true;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.INFORMATION;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("conditions_passage_identiques");
	}
}
