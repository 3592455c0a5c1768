/*
 * Reports an error when a situation's right output interval point lacks an X or a Y value.
 * isPassedImpl works through early exits that pass the control wherever the check does not apply,
 * and tests the two entry flags only after that. getGravity and getMessage supply the severity and
 * label shown on failure.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignEmptyRightOutputIntervalPointError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignEmptyRightOutputIntervalPointError(ReadOnlySituation situation) {
		super(situation);
	}

	/**
	 * Returns true when the control passes, so each early return means the check is skipped for
	 * this situation.
	 */
	@Override
	protected boolean isPassedImpl() {
		// Under the LT version type, yield design situations are not checked.
		if (Launcher.getLastGoodVersionType() == VersionType.LT) {
			if (controllable.getCalculationMethod().isYieldDesign()) return true;
		}
		// A wall calculation needs both the project's stability type and the situation's own wall
		// type to agree.
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) return true;
		// Slice methods skip the check unless the surface is the ultra-manual circular kind.
		if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) return true;
		if (controllable.getOutputIntervalType() == IntervalType.PUNCTUAL) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// Fails if either coordinate is missing: X entered but Y blank gives false.
		return controllable.isRightOutputIntervalPointXEntered() && controllable.isRightOutputIntervalPointYEntered();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_droite_intervalle_sortie_pas_saisie_erreur");
	}

}
