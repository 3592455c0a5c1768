/*
 * Warns when a non-circular failure surface is combined with an external groundwater surface under
 * a method other than perturbations or yield design. After the exemptions, two separate conditions
 * on the situation's stage can each fail the check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Avertissement : les méthodes de Bishop et de Fellenius sont incompatibles avec la définition
 * de la surface de nappe extérieure (condition hydraulique nappe ou nappe extérieure définie
 * manuellement) pour des surfaces de ruptures quelconques.
 * 
 *
 */
public class SituationExternalGroundwaterIncompatibilityWarning
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationExternalGroundwaterIncompatibilityWarning(ReadOnlySituation situation) {
		super(situation);
	}
	
	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
				   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		// Perturbations and yield design methods are exempt, and every other method goes on to the
		// surface check.
		if (controllable.getCalculationMethod() == CalculationMethod.PERTURBATIONS || controllable.getCalculationMethod().isYieldDesign())
			return true;
		
		// Circular surfaces pass, so only the other surface types reach the groundwater tests.
		if (controllable.getFailureSurfaceType().isCircular())
			return true;
		
		// For example, a GROUNDWATER condition without a manual definition fails here.
		if (controllable.getStage().getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER
			&& !controllable.getStage().isExternalGroundwaterManuallyDefined())
			return false;
		
		// A manual definition fails only when it has at least one point. With GROUNDWATER and a
		// manual definition of zero points, both tests miss and the check passes.
		if (controllable.getStage().isExternalGroundwaterManuallyDefined()
				&& controllable.getStage().getExternalGroundwaterPointCount() > 0)
			return false;
		
		return true;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_nappe_exterieure");
	}

}
