/*
 * Warning tied to GammaS3 when the situation's safety factor set is of the Eurocode 2020 type. The
 * exemptions are tested in this order: wall mode, no safety factor set, another set type, then
 * slice methods.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Avertissement : coefficient de pondération GammaS3 avec un jeu de coefficients Eurocode 2020.
 * 
 *
 */
public class SituationEurocode2020GammaS3Warning
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationEurocode2020GammaS3Warning(ReadOnlySituation situation) {
		super(situation);
	}
	
	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
				   	   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		// This null test must stay before the set type is read just below, because that read goes
		// through the set.
		if (controllable.getSafetyFactorSet() == null)
			return true;
		
		if (!controllable.getSafetyFactorSet().getSafetyFactorSetType().isEurocode2020())
			return true;
		
		if (controllable.getCalculationMethod().isSliceMethod())
			return true;
		
		// Le contrôle est toujours satisfait.
		return true;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("eurocode_2020_gamma_rd_avertissement");
	}

}
