/*
 * Reports an error when a situation that is neither a wall calculation nor a slice method has any
 * project soil layer with a nonlinear intrinsic curve. isPassedImpl returns true to pass. The two
 * exemptions are tested before the layer scan, which stops at the first nonlinear layer.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNonLinearIntrinsicCurveTypeIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationNonLinearIntrinsicCurveTypeIncompatibilityError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() ==
				StabilityCalculationType.WALL_CALCULATION;
		// A wall calculation needs the project to be of wall type and the situation's own wall
		// setting to be a wall calculation; the situation getter is only reached when the first
		// holds.
		boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) { return true; }
		if (controllable.getCalculationMethod().isSliceMethod()) { return true; }
		// The layers come from the project, not the stage, so every layer counts even if this
		// stage does not use it.
		for (ReadOnlySoilLayer soilLayer : controllable.getStage().getProject().getSoilLayers()) {
			if (soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.NONLINEAR) { return false; }
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("dans_le_cas_spirales_logarithmiques_la_courbe_non_lineaire_est_incompatible");
	}
}
