/*
 * Warns when skin surface avoidance and the nail head stress analysis are both enabled on a
 * non-wall situation. Wall calculations, slice methods on polygonal surfaces and the earth
 * pressure analysis pass first. Avoidance enabled without any detection mode also passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationSkinSurfaceAvoidanceAndXTIncompatibilityWarning extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSkinSurfaceAvoidanceAndXTIncompatibilityWarning(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) {
            return true;
        }


        // Both conditions are needed: a slice method on a circular surface, or a non-slice method
        // on a polygonal one, still goes on to the later checks.
        if (controllable.getCalculationMethod().isSliceMethod() && controllable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }

        if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
            return true;
        }

        // On a activé l'évitement mais aucune détection
        if (controllable.isSkinSurfaceAvoidanceEnabled() && !controllable.isSkinSurfaceDetectionByDepthEnabled()
         && !controllable.isSkinSurfaceDetectionByDistanceEnabled() && !controllable.isSkinSurfaceDetectionByVolumeEnabled()) {
            return true;
        }

        // Échec si l'évitement des surfaces de peau et l'XT sont tous deux activés
        return !controllable.isSkinSurfaceAvoidanceEnabled() || controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("surface_peau_incompatibilite_avec_xt_avertissement");
    }
}
