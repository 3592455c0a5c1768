package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

/**
 * For each enabled polygon of the project, there should be a soil layer affected to the polygon.<br>
 * The rule is bypassed if the version is LT, if the wall calculation is enabled or if the calculation method is slice method<br>
 */
public class SituationSubstratumInYieldDesignError
        extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSubstratumInYieldDesignError(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // disable this rule if the version type is LT 
        if (Launcher.getLastGoodVersionType() == VersionType.LT)
            return true;

        // disable this rule in wall calculation context
        final boolean wallPossible = controllable.getStage().getProject()
                .getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        // disable this rule if the calculation method is slice method
        if (controllable.getCalculationMethod().isSliceMethod())
            return true;

        return this.areAllPolygonsAffected();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("substratum_calcul_rupture_erreur");
    }

    /**
     * Check for each enabled polygon of the project that it is affected to a layer.
     * 
     * @return {@code true} if each enabled polygon is affected to a soil
     *         layer, {@code false} otherwise.
     */
    private boolean areAllPolygonsAffected() {
        // find if each polygon is affected to a layer
        for (ReadOnlyPolygon polygon : controllable.getStage().getProject()
                .getPolygons()) {
            // Disabled polygons are ignored; an enabled polygon with no affected soil layer fails
            // the control.
            if (controllable.getStage().isPolygonEnabled(polygon)
                    && controllable.getStage()
                            .getAffectedSoilLayerForPolygon(polygon) == null)
                return false;
        }
        return true;
    }
}
