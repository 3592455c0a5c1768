/*
 * Raises an error when the left input interval point's X lies below the project's XMin. Only the X
 * entry flag is checked, so the bound applies even while Y is blank. The other guards match the
 * rest of the yield design controls, and getGravity and getMessage give the error severity and
 * label.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignLeftInputIntervalPointXOutsideXMinError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignLeftInputIntervalPointXOutsideXMinError(ReadOnlySituation situation) {
		super(situation);
	}

	/**
	 * True means passed; the comparison runs only after every skip condition is ruled out.
	 */
	@Override
	protected boolean isPassedImpl() {
		if (Launcher.getLastGoodVersionType() == VersionType.LT) {
			if (controllable.getCalculationMethod().isYieldDesign()) return true;
		}
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) return true;
		if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) return true;
		// Y plays no part in this bound, so only X must be entered.
		if (!controllable.isLeftInputIntervalPointXEntered()) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// The bound is inclusive: with XMin 0, an X of 0 passes and -0.5 fails.
		return controllable.getLeftInputIntervalPointX() >= controllable.getStage().getProject().getXMin();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_gauche_intervalle_entree_inferieur_xmin_erreur");
	}

}
