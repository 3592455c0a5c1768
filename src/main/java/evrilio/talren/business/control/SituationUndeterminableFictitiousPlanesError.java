package evrilio.talren.business.control;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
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
 * The validity check of this rule means the existence of the active earth
 * pressure fictitious plane upstream of the wall. (Don't confuse with the planes
 * used to construct the wall reactive pressure)<br>
 * Not performed if wall calculation is not enabled
 */
public class SituationUndeterminableFictitiousPlanesError
        extends AbstractCachedControl<ReadOnlySituation> {

    public SituationUndeterminableFictitiousPlanesError(
            final ReadOnlySituation situation) {
        super(situation);
    }

    private WallSoilInfo buildSoilInfo(final WallSide side) {
        try {
            // A build that throws ArrayIndexOutOfBoundsException is treated like a missing result,
            // and both let the control pass.
            return new WallSoilInfoBuilder(
                    controllable.getSelectedWall(),
                    controllable.getStage().getProject(), controllable.getStage(),
                    controllable, side).build();
        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    @Override
    protected boolean isPassedImpl() {
        // Only relevant in wall calculation context
        final boolean wallPossible = controllable.getStage().getProject()
                .getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible
                && controllable.getWallStabilityCalculationType()
                        .isWallCalculation();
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

        // Does active earth pressure fictitious plane exists
        try {
            // The active earth pressure plane depends on the upstream soil info, so it is only
            // built once that info is complete.
            LineString activeEarthPressureFictitiousPlane = new LineString(
                    new CoordinateArraySequence(
                            SegmentUtils.getJTSCoordinatesFrom(
                                    controllable.getSelectedWall()
                                            .getWallType()
                                            .getActiveEarthPressureFictitiousPlane(
                                                    controllable.getSelectedWall(),
                                                    controllable,
                                                    upstreamSoilInfo))
                                    .stream().toArray(Coordinate[]::new)),
                    ProjectUtils.GEOMETRY_FACTORY);
            // An empty plane means it could not be determined, which fails the control.
            if (activeEarthPressureFictitiousPlane.isEmpty())
                return false;
        } catch (Exception ex) {
            // Any failure while building the plane is logged and counted as a failure, not a pass.
            Common.getLogger()
                    .warn("SituationUndeterminableFictitiousPlanesError: "
                            + ex.toString());
            return false;
        }

        // The downstream profile is checked only with passive earth pressure, as in
        // SituationSoilOnWallError; its build is handled like the upstream one.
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
        return Resource.getLabel("plans_fictifs_autour_mur_non_determinables");
    }

}
