/*
 * Reports an error when a situation's output interval is fully defined but has a division count of
 * zero or less. isPassedImpl returns true for each case where the check does not apply. The count
 * is tested only after the count and all four endpoint coordinates are entered and the endpoints
 * differ. getGravity and getMessage give the severity and the resource label shown on failure.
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

public class SituationYieldDesignInvalidNullOutputIntervalDivisionCountError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignInvalidNullOutputIntervalDivisionCountError(ReadOnlySituation situation) {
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
		if (!controllable.isOutputIntervalDivisionCountEntered()) return true;
		if (!controllable.isLeftOutputIntervalPointXEntered() || !controllable.isLeftOutputIntervalPointYEntered()) return true;
		if (!controllable.isRightOutputIntervalPointXEntered() || !controllable.isRightOutputIntervalPointYEntered()) return true;
		// Equal endpoints pass here; the positive output count warning in this package covers that
		// case.
		if (PointUtils.equals(controllable.getLeftOutputIntervalPoint(), controllable.getRightOutputIntervalPoint())) return true;
		if (controllable.getOutputIntervalType() == IntervalType.PUNCTUAL) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// Endpoints (2,1) and (8,3) with a count of 0 return false; any count above zero passes.
		return controllable.getOutputIntervalDivisionCount() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_decoupage_intervalle_sortie_nul_erreur");
	}

}
