/*
 * Reports an error when a cellular wall, under a wall calculation other than internal, has a
 * fictitious plane for upstream active earth pressure that is closer to horizontal than vertical.
 * isPassedImpl first runs a chain of early exits that pass the control whenever the check does not
 * apply. It then builds the upstream soil info, turns the plane's points into a JTS line, and
 * compares the horizontal and vertical distances between the line's first and last points. If the
 * soil info or the line cannot be built, the control passes instead of reporting.
 */
package evrilio.talren.business.control;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfo;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallSoilInfoState;
import evrilio.talren.business.WallStabilityCalculationType;

public class SituationFictitiousPlaneTooInclinatedError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationFictitiousPlaneTooInclinatedError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		// Both the project-level stability type and the situation's own wall calculation type must
		// agree before any wall check runs.
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wallCalculation)
			return true;

		if (controllable.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION)
			return true;

		if (controllable.getSelectedWall() == null)
			return true;

		if (!controllable.getSelectedWall().getWallType().isCellular())
			return true;

		WallSoilInfo upstreamSoilInfo = null;
		try
		{
			// An index exception from the builder is treated like missing soil info, so the
			// control passes.
			upstreamSoilInfo = new WallSoilInfoBuilder(controllable.getSelectedWall(), controllable.getStage().getProject(), controllable.getStage(), controllable, WallSide.UPSTREAM).build();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			upstreamSoilInfo = null;
		}

		if (upstreamSoilInfo == null)
			return true;
		
		// The plane is only computed from soil info in the COMPLETED state.
		if (upstreamSoilInfo.getState() != WallSoilInfoState.COMPLETED)
			return true;

		try
		{
			LineString lineString = new LineString(new CoordinateArraySequence(SegmentUtils.getJTSCoordinatesFrom(controllable.getSelectedWall().getWallType().getActiveEarthPressureFictitiousPlane(controllable.getSelectedWall(), controllable, upstreamSoilInfo)).stream().toArray(Coordinate[]::new)), ProjectUtils.GEOMETRY_FACTORY);

			// Only the first and last points count; points in between are ignored.
			double deltaX = Math.abs(lineString.getCoordinateN(0).getX() - lineString.getCoordinateN(lineString.getNumPoints() - 1).getX());
			double deltaY = Math.abs(lineString.getCoordinateN(0).getY() - lineString.getCoordinateN(lineString.getNumPoints() - 1).getY());

			// For example, a plane from (0,0) to (3,2) gives deltaX 3 > deltaY 2 and fails, while
			// an exact 45-degree plane passes because the test uses <=.
			return deltaX <= deltaY;
		}
		catch (Exception e)
		{
			// Any exception while building or reading the line makes the control pass.
			return true;
		}
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("plan_fictif_poussee_trop_incline");
	}
}
