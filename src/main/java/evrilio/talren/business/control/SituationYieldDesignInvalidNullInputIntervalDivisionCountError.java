/*
 * Reports an error when a situation's input interval is fully defined but has a division count of
 * zero or less. isPassedImpl first returns true for every case where the check does not apply. The
 * final count test therefore runs only once the count and all four endpoint coordinates are
 * entered and the endpoints differ. getGravity and getMessage give the severity and the resource
 * label shown on failure.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignInvalidNullInputIntervalDivisionCountError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignInvalidNullInputIntervalDivisionCountError(ReadOnlySituation situation) {
		super(situation);
	}

	/**
	 * True means passed; the guards are ordered so the count is read only when it and both
	 * endpoints are entered.
	 */
	@Override
	protected boolean isPassedImpl() {
		if (Launcher.getLastGoodVersionType() == VersionType.LT) {
			if (controllable.getCalculationMethod().isYieldDesign()) return true;
		}
		// Wall calculations pass only when the project and the situation both select them.
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) return true;
		if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) return true;
		// Without an entered count there is nothing to compare, so the control passes.
		if (!controllable.isInputIntervalDivisionCountEntered()) return true;
		if (!controllable.isLeftInputIntervalPointXEntered() || !controllable.isLeftInputIntervalPointYEntered()) return true;
		if (!controllable.isRightInputIntervalPointXEntered() || !controllable.isRightInputIntervalPointYEntered()) return true;
		// Coinciding endpoints pass here; the positive-count warning in this package handles that
		// single-point case.
		if (PointUtils.equals(controllable.getLeftInputIntervalPoint(), controllable.getRightInputIntervalPoint())) return true;
		if (controllable.getInputIntervalType() == IntervalType.PUNCTUAL) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// Endpoints (0,0) and (10,5) with a count of 0 return false, while a count of 1 passes.
		return controllable.getInputIntervalDivisionCount() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_decoupage_intervalle_entree_nul_erreur");
	}

}
