/*
 * Warns when a situation's input interval has both endpoints entered at the same point yet a
 * nonzero division count. isPassedImpl repeats the guards of the null-count error but inverts the
 * endpoint comparison. It therefore reaches the count only for a single-point interval. getGravity
 * marks a failure as a warning, not an error, and getMessage supplies its label.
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

public class SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning(ReadOnlySituation situation) {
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
		if (!controllable.isInputIntervalDivisionCountEntered()) return true;
		if (!controllable.isLeftInputIntervalPointXEntered() || !controllable.isLeftInputIntervalPointYEntered()) return true;
		if (!controllable.isRightInputIntervalPointXEntered() || !controllable.isRightInputIntervalPointYEntered()) return true;
		// Distinct endpoints pass; only a single-point interval goes on to the count test.
		if (!PointUtils.equals(controllable.getLeftInputIntervalPoint(), controllable.getRightInputIntervalPoint())) return true;
		if (controllable.getInputIntervalType() == IntervalType.PUNCTUAL) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// Only exactly zero passes: left and right both at (4,2) with a count of 3 return false,
		// and so does a negative count.
		return controllable.getInputIntervalDivisionCount() == 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_decoupage_intervalle_entree_positif_avertissement");
	}

}
