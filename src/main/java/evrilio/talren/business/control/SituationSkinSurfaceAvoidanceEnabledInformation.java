/*
 * Reports, as information, which skin surface detection criteria (depth, distance, volume) are in
 * use and their thresholds. isPassedImpl decides whether the message is shown: it passes in the
 * bypass contexts, and passes when avoidance is off or no criterion is enabled. getMessage then
 * builds a label key from the enabled criteria and fills the label's placeholders from the same
 * flags, so both methods must read the same criterion flags.
 */
package evrilio.talren.business.control;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.StringPattern;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Informs the user about the skin surface detection criteria in use when skin
 * surface avoidance is enabled.<br>
 * The rule is bypassed if either
 * <ul>
 * <li>Wall calculation is enabled
 * <li>A slice method is used with a polygonal failure surface
 * <li>The parametrical analysis is on earth pressure
 * </ul>
 */
public class SituationSkinSurfaceAvoidanceEnabledInformation extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSkinSurfaceAvoidanceEnabledInformation(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        // The wall stability type is read only when the project is set to wall calculation, thanks
        // to the short-circuit &&.
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        if ((controllable.getCalculationMethod().isSliceMethod())
                && (controllable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE))
            return true;

        if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
            return true;

        // Avoidance enabled with no criterion is the case
        // SituationSkinSurfaceAvoidanceNotDefinedError fails on, so passing here keeps an
        // information message with nothing to list from appearing beside that error.
        if (controllable.isSkinSurfaceAvoidanceEnabled() && !controllable.isSkinSurfaceDetectionByDepthEnabled()
                && !controllable.isSkinSurfaceDetectionByDistanceEnabled()
                && !controllable.isSkinSurfaceDetectionByVolumeEnabled())
            return true;

        // With the previous check, the message appears only when avoidance is on and at least one
        // criterion is enabled.
        if (!controllable.isSkinSurfaceAvoidanceEnabled())
            return true;

        return false;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    @Override
    public String getMessage() {
        // The suffixes are appended in the fixed order depth, distance, volume. For example, depth
        // and volume enabled gives "surface_peau_profondeur_volume_information", so the label keys
        // must follow the same order.
        String key = "surface_peau";

        if (controllable.isSkinSurfaceDetectionByDepthEnabled())
            key += "_profondeur";
        if (controllable.isSkinSurfaceDetectionByDistanceEnabled())
            key += "_distance";
        if (controllable.isSkinSurfaceDetectionByVolumeEnabled())
            key += "_volume";

        key += "_information";

        StringPattern stringPattern = Resource.getLabel2(key);

        // Each placeholder (%p, %d, %v) is replaced only for an enabled criterion, the same set
        // that chose the key. Each threshold is formatted with DECIMAL_FORMATTER_000.
        if (controllable.isSkinSurfaceDetectionByDepthEnabled())
            stringPattern = stringPattern.withString("%p")
                    .replacedBy(GUIFactory.DECIMAL_FORMATTER_000.format(controllable.getSkinSurfaceDetectionByDepthThreshold()));
        if (controllable.isSkinSurfaceDetectionByDistanceEnabled())
            stringPattern = stringPattern.withString("%d")
                    .replacedBy(GUIFactory.DECIMAL_FORMATTER_000.format(controllable.getSkinSurfaceDetectionByDistanceThreshold()));
        if (controllable.isSkinSurfaceDetectionByVolumeEnabled())
            stringPattern = stringPattern.withString("%v")
                    .replacedBy(GUIFactory.DECIMAL_FORMATTER_000.format(controllable.getSkinSurfaceDetectionByVolumeThreshold()));

        return stringPattern.compiled();
    }

}
