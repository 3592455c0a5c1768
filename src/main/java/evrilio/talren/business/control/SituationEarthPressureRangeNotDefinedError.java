/*
 * Reports an error when an earth pressure analysis has fewer than two range points. Wall mode and
 * other parametrical analyses pass without looking at the points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Erreur : le mode de recherche de pression active/passive est choisi mais les deux points
 * ne sont pas définis.
 * 
 *
 */
public class SituationEarthPressureRangeNotDefinedError
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationEarthPressureRangeNotDefinedError(ReadOnlySituation situation) {
		super(situation);
	}
	
	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		if (controllable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
			return true;
		
		// Zero or one point fails, while two or more pass, with no upper limit on the count.
		return controllable.getEarthPressureRangePointCount() >= 2;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("intervalle_recherche_non_defini");
	}

}
