/*
 * Mirrors the passive check for active earth pressure, reporting an error when range points do not
 * run toward larger abscissae. The same exemptions apply in the same order, with DEV first. The
 * static ordering test can be called on its own for any situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.kernel.KernelManager;

/**
 * Erreur : l'abscisse du premier point de l'intervalle de recherche de pression active
 * est supérieure à l'abscisse du second point.
 * 
 *
 */
public class SituationEarthPressureRangePointAbscissaeNotIncreasingError
	extends AbstractCachedControl<ReadOnlySituation> {
	
	public SituationEarthPressureRangePointAbscissaeNotIncreasingError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		if (KernelManager.DEV)
			return true;
		
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		if (controllable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
			return true;
		
		// Only active pressure is checked here, and passive pressure goes to the
		// decreasing-abscissae control.
		if (controllable.getEarthPressureType() != EarthPressureType.ACTIVE_EARTH_PRESSURE)
			return true;
		
		return areEarthPressureRangePointAbscissaeIncreasing();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		// This shares its message key with the passive-pressure counterpart.
		return Resource.getLabel("points_recherche_abscisses_surplomb");
	}
	
	public boolean areEarthPressureRangePointAbscissaeIncreasing() {
		return areEarthPressureRangePointAbscissaeIncreasing(controllable);
	}
	
	public static boolean areEarthPressureRangePointAbscissaeIncreasing(ReadOnlySituation situation) {
		// The check is non-strict: abscissae 1, 1, 4 pass and 4, 2 fails. Fewer than two points
		// pass.
		for (int i = 1; i < situation.getEarthPressureRangePointCount(); i++) {
			if (situation.getEarthPressureRangePoint(i - 1).getX() > situation.getEarthPressureRangePoint(i).getX())
				return false;
		}
		return true;
	}
}
