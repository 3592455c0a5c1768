/*
 * Reports an error when the points of a passive earth pressure search range do not run toward
 * smaller abscissae. isPassedImpl passes in DEV mode, in wall mode, outside earth pressure
 * analysis and for active pressure. Otherwise it applies the static ordering check, which can also
 * be called directly for any situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.kernel.KernelManager;

/**
 * Erreur : l'abscisse du premier point de l'intervalle de recherche de pression passive
 * est inférieure à l'abscisse du second point.
 * 
 *
 */
public class SituationEarthPressureRangePointAbscissaeNotDecreasingError
	extends AbstractCachedControl<ReadOnlySituation> {
		
		public SituationEarthPressureRangePointAbscissaeNotDecreasingError(ReadOnlySituation situation) {
			super(situation);
		}

		@Override
		protected boolean isPassedImpl() {
			// The DEV flag is tested before anything else, so in DEV no situation fails this
			// control.
			if (KernelManager.DEV)
				return true;
			
			boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
						   && controllable.getWallStabilityCalculationType().isWallCalculation();
			if (wall)
				return true;
			
			if (controllable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
				return true;
			
			// Only passive pressure is checked here, and active pressure is handled by the
			// increasing-abscissae control.
			if (controllable.getEarthPressureType() != EarthPressureType.PASSIVE_EARTH_PRESSURE)
				return true;
			
			return areEarthPressureRangePointAbscissaeDecreasing();
		}
		
		@Override
		public ControlGravity getGravity() {
			return ControlGravity.ERROR;
		}

		@Override
		public String getMessage() {
			return Resource.getLabel("points_recherche_abscisses_surplomb");
		}
		
		public boolean areEarthPressureRangePointAbscissaeDecreasing() {
			return areEarthPressureRangePointAbscissaeDecreasing(controllable);
		}
		
		public static boolean areEarthPressureRangePointAbscissaeDecreasing(ReadOnlySituation situation) {
			// The check is non-strict: abscissae 5, 5, 3 pass and 3, 4 fails. With zero or one
			// point the loop does not run and the result is true.
			for (int i = 1; i < situation.getEarthPressureRangePointCount(); i++) {
				if (situation.getEarthPressureRangePoint(i - 1).getX() < situation.getEarthPressureRangePoint(i).getX())
					return false;
			}
			return true;
		}
}
