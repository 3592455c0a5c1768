/*
 * Warns when a situation's output interval has both endpoints entered at the same point yet a
 * nonzero division count. isPassedImpl shares the guards of the null output count error but
 * inverts the endpoint comparison. The count is therefore tested only for a single-point interval.
 * getGravity gives warning severity and getMessage the matching label.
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

public class SituationYieldDesignInvalidPositiveOutputIntervalDivisionCountWarning extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignInvalidPositiveOutputIntervalDivisionCountWarning(ReadOnlySituation situation) {
		super(situation);
	}

	/**
	 * True means passed; every guard before the last line passes the control when the interval is
	 * incomplete or not applicable.
	 */
	@Override
	protected boolean isPassedImpl() {
		if (Launcher.getLastGoodVersionType() == VersionType.LT) {
			if (controllable.getCalculationMethod().isYieldDesign()) return true;
		}
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) return true;
		if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) return true;
		// A blank count is not examined.
		if (!controllable.isOutputIntervalDivisionCountEntered()) return true;
		if (!controllable.isLeftOutputIntervalPointXEntered() || !controllable.isLeftOutputIntervalPointYEntered()) return true;
		if (!controllable.isRightOutputIntervalPointXEntered() || !controllable.isRightOutputIntervalPointYEntered()) return true;
		// Distinct endpoints pass; only a single-point interval goes on to the count test.
		if (!PointUtils.equals(controllable.getLeftOutputIntervalPoint(), controllable.getRightOutputIntervalPoint())) return true;
		if (controllable.getOutputIntervalType() == IntervalType.PUNCTUAL) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// Only exactly zero passes: both endpoints at (6,1) with a count of 2 return false, and so
		// does a negative count.
		return controllable.getOutputIntervalDivisionCount() == 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_decoupage_intervalle_sortie_positif_avertissement");
	}

}
