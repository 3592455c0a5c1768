/*
 * Reports an error when a calculated interstitial pressure mesh is combined with wall mode or with
 * an earth pressure search. Only the hydraulic condition of the situation's stage decides the
 * result once the exemptions are passed.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.kernel.KernelManager;

/**
 * Erreur : la recherche de pression active/passive est incompatible avec le maillage
 * en pressions interstitielles calculée.
 * 
 *
 */
public class SituationEarthPressureNotCompatibleWithInterstitialPressureMeshError
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationEarthPressureNotCompatibleWithInterstitialPressureMeshError(ReadOnlySituation situation) {
		super(situation);
	}
	
	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		// Outside wall mode, situations not running an earth pressure analysis pass immediately.
		if (!wall && controllable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
			return true;
		
		if (!wall && controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE && KernelManager.DEV) // en dev on autorise la recherche pa/pb avec le maillage calculé.
			return true;
		
		// This line is reached in wall mode whatever the DEV flag, and for earth pressure analysis
		// when DEV is off. Only the calculated mesh condition fails here.
		return controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("pa_pb_incompatible_avec_maillage_calcule");
	}

}
