package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * When skin surface avoidance is enabled, at least one detection criterion
 * (depth, distance or volume) should be enabled.<br>
 * The rule is bypassed if either
 * <ul>
 * <li>Wall calculation is enabled
 * <li>A slice method is used with a polygonal failure surface
 * <li>The parametrical analysis is on earth pressure
 * </ul>
 */
public class SituationSkinSurfaceAvoidanceNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSkinSurfaceAvoidanceNotDefinedError(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // The same bypass conditions as SituationSkinSurfaceAvoidanceEnabledInformation, so the
        // two controls agree on when avoidance is relevant.
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        if ((controllable.getCalculationMethod().isSliceMethod())
                && (controllable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE))
            return true;

        if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
            return true;

        if (!controllable.isSkinSurfaceAvoidanceEnabled())
            return true;

        // Passes when any one criterion is enabled; fails only when avoidance is on and all three
        // are off.
        if (controllable.isSkinSurfaceDetectionByDepthEnabled() || controllable.isSkinSurfaceDetectionByDistanceEnabled()
                || controllable.isSkinSurfaceDetectionByVolumeEnabled())
            return true;

        return false;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("surface_peau_non_definie_erreur");
    }

}
