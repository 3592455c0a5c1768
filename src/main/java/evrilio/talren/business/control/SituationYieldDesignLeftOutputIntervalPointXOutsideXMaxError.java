/*
 * Raises an error when the left output interval point's X exceeds the project's XMax. Only the X
 * entry flag is checked, so the bound holds even while Y is blank. The remaining guards match the
 * other yield design controls, and getGravity and getMessage give the error severity and label.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

public class SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError(ReadOnlySituation situation) {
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
		if (!controllable.isLeftOutputIntervalPointXEntered()) return true;
		if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) return true;
		// The bound is inclusive: with XMax 50, an X of 50 passes and 50.1 fails.
		return controllable.getLeftOutputIntervalPointX() <= controllable.getStage().getProject().getXMax();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_gauche_intervalle_sortie_superieur_xmax_erreur");
	}

}
