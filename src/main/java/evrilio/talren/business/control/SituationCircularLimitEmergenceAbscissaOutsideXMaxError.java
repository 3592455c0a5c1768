/*
 * Flags an error when a situation in manual circular search mode has a limit emergence abscissa
 * beyond the project's X max. The constructor hands the situation to AbstractCachedControl, and
 * the code reads it back as controllable. isPassedImpl returns true at the first exemption that
 * applies and reaches the bound comparison only when none of them do.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Erreur : mode de recherche manuel circulaire et abscisse de la limite d'émergence supérieure à X max.
 * 
 *
 */
public class SituationCircularLimitEmergenceAbscissaOutsideXMaxError
	extends AbstractCachedControl<ReadOnlySituation> {
	
	public SituationCircularLimitEmergenceAbscissaOutsideXMaxError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		// Wall mode needs both the project's stability type and the situation's own wall type, so
		// either one alone does not exempt the situation.
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		if (controllable.getCalculationMethod().isYieldDesign())
			return true;
		
		if (controllable.getFailureSurfaceType().isPolygonal()
			|| controllable.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
			return true;
		
		// An abscissa that was never entered has nothing to compare, so the check passes.
		if (!controllable.isLimitEmergenceAbscissaEntered())
			return true;
		
		// Equality passes: with an X max of 50, an abscissa of 50 passes and 50.1 fails.
		return (controllable.getLimitEmergenceAbscissa() <= controllable.getStage().getProject().getXMax());
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_emergence_limite_recherche_man_cir_superieur_xmax_erreur");
	}
	
}
