/*
 * Reports an error when an enabled linear load has no spread, or an enabled moment has a nonzero
 * value. It applies outside wall calculation, with a non-circular failure surface and a
 * calculation method other than perturbations or yield design. The scan stops at the first
 * offending load.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationLinearLoadIncompatibilityError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationLinearLoadIncompatibilityError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation)
			return true;

		if (controllable.getCalculationMethod() == CalculationMethod.PERTURBATIONS || controllable.getCalculationMethod().isYieldDesign())
			return true;

		if (controllable.getFailureSurfaceType().isCircular())
			return true;

		// A load counts as enabled through its group's signature when it belongs to a group, and
		// through its own signature otherwise.
		for (CompiledLinearLoad compiledLinearLoad : controllable.getStage().getProject().getCompiledLoads(CompiledLinearLoad.class))
			if (controllable.getStage().isLoadEnabled(compiledLinearLoad.getGroup() == null ? compiledLinearLoad.getSignature() : compiledLinearLoad.getGroup().getSignature()))
				if (compiledLinearLoad.getSpreadAngle() == 0d && compiledLinearLoad.getSpreadBaseWidth() == 0d)
					return false;

		// Moments use the same group-or-own signature lookup, and any nonzero M fails the control.
		for (CompiledMoment compiledMoment : controllable.getStage().getProject().getCompiledLoads(CompiledMoment.class))
			if (controllable.getStage().isLoadEnabled(compiledMoment.getGroup() == null ? compiledMoment.getSignature() : compiledMoment.getGroup().getSignature()))
				if (compiledMoment.getM() != 0d)
					return false;

		// Reached when no enabled load or moment matched, including when the project has none.
		return true;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_surcharges_sans_diffusion_et_moments");
	}
}
