package evrilio.talren.business.control;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfo;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallSoilInfoState;

/**
 * The validity check of this control means the existence of an
 * uninterrupted soil profile on the upstream side, reaching the upstream flank
 * of the wall.
 * <p>
 * The downstream profile is only checked when the wall activates passive
 * resistance. This means that in case of a wall NOT activating passive
 * resistance the calculation is never blocked if the downstream profile is
 * interrupted.
 */
public class SituationSoilOnWallError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSoilOnWallError(final ReadOnlySituation situation) {
        super(situation);
    }

    private WallSoilInfo buildSoilInfo(final WallSide side) {
        try {
            // A build that throws ArrayIndexOutOfBoundsException is treated like a missing result,
            // and both let the control pass instead of blocking.
            return new WallSoilInfoBuilder(controllable.getSelectedWall(), controllable.getStage().getProject(),
                    controllable.getStage(), controllable, side).build();
        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    @Override
    protected boolean isPassedImpl() {
        // Only relevant in wall calculation context
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (!wallCalculation)
            return true;

        // Wall is selected
        if (controllable.getSelectedWall() == null)
            return true;

        // Build wall soil info
        WallSoilInfo upstreamSoilInfo = buildSoilInfo(WallSide.UPSTREAM);
        if (upstreamSoilInfo == null)
            return true;

        // Is upstream soil info complete?
        if (upstreamSoilInfo.getState() != WallSoilInfoState.COMPLETED)
            return false;

        // Does upstream soil info top envelope left point coincide with the wall
        // upstream flank ?
        try {
            // The upstream flank is turned into a JTS line so its distance to the first point of
            // the soil top envelope can be measured.
            LineString upstreamFlank = new LineString(
                    new CoordinateArraySequence(
                            SegmentUtils
                                    .getJTSCoordinatesFrom(
                                            controllable.getSelectedWall().getWallType().getUpstreamFlank(controllable.getSelectedWall()))
                                    .stream().toArray(Coordinate[]::new)),
                    ProjectUtils.GEOMETRY_FACTORY);
            // The tolerance is 0.001 in model units; a soil profile starting farther from the
            // flank counts as not reaching the wall.
            if (upstreamFlank
                    .distance(
                            new Point(new CoordinateArraySequence(new Coordinate[] {
                                    new Coordinate(upstreamSoilInfo.getSoilTopEnvelope().getFirst().getX(),
                                            upstreamSoilInfo.getSoilTopEnvelope().getFirst().getY()) }),
                                    ProjectUtils.GEOMETRY_FACTORY)) > 0.001)
                return false;
        } catch (Exception ex) {
            // Any other geometry failure is logged and treated as a failed check, unlike the build
            // failure above, which passes.
            Common.getLogger().warn("SituationSoilOnWallError: " + ex.toString());
            return false;
        }

        // The downstream profile is checked only with passive earth pressure; its build is handled
        // like the upstream one.
        if (controllable.isWallPassiveEarthPressureEnabled()) {
            WallSoilInfo downstreamSoilInfo = buildSoilInfo(WallSide.DOWNSTREAM);
            if (downstreamSoilInfo == null)
                return true;
            if (downstreamSoilInfo.getState() != WallSoilInfoState.COMPLETED)
                return false;
        }

        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("terrain_naturel_facette_arriere_mur");
    }

}
