/*
 * Reports an error when the fictitious passive earth pressure plane built for the selected wall is
 * missing or has no height. It only runs for wall calculations that have a selected wall and
 * passive earth pressure enabled. The determination type must also be direct calculation or guided
 * manual entry; any other case passes.
 */
package evrilio.talren.business.control;

import java.awt.geom.Path2D;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;

public class SituationNullLengthPassiveEarthPressurePlaneError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationNullLengthPassiveEarthPressurePlaneError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() ==
				StabilityCalculationType.WALL_CALCULATION;
		boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wallCalculation) { return true; }
		if (controllable.getSelectedWall() == null) { return true; }
		if (!controllable.isWallPassiveEarthPressureEnabled()) { return true; }
		if (controllable.getWallPassiveEarthPressureDeterminationType() != EarthPressureDeterminationType.DIRECT_CALCULATION
				&& controllable.getWallPassiveEarthPressureDeterminationType() != EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY) {
			return true;
		}
		// The wall type builds the plane from the wall, this situation and the soil information
		// gathered on the wall's downstream side.
		Path2D path = controllable.getSelectedWall().getWallType().
				getPassiveEarthPressureFictitiousPlane(controllable.getSelectedWall(), controllable,
						new WallSoilInfoBuilder(controllable.getSelectedWall(),
								controllable.getStage().getProject(), controllable.getStage(),
								controllable, WallSide.DOWNSTREAM).build());
		// The check fails if no path is returned, or the path has no segments
		// (Path2D.getCurrentPoint is then null). It also fails if the bounding box has zero
		// height, as a purely horizontal segment would.
		return path != null && path.getCurrentPoint() != null && path.getBounds2D().getHeight() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("plan_fictif_butee_inexistant");
	}
}
