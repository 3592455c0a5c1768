/*
 * Error control that applies only under wall calculation or an earth pressure parametrical
 * analysis. In that context it fails when the pressure diagram is smoothed and its shape is not
 * rectangular.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * In wall calculation or earth pressure parametrical analysis, a smoothed
 * diagram is only compatible with a rectangular diagram shape.
 */

public class SituationSmoothingNotCompatibleWithTrapezoidalEarthPressureError
        extends AbstractCachedControl<ReadOnlySituation> {

    public SituationSmoothingNotCompatibleWithTrapezoidalEarthPressureError(
            final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        // Neither context applies, so the diagram settings are irrelevant.
        if (!wallCalculation && controllable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
            return true;

        // Trapezoidal and smoothed gives false. Trapezoidal and not smoothed gives true, and
        // rectangular gives true whether or not it is smoothed.
        return controllable.getDiagramShape().isRectangular() || !controllable.isDiagramSmoothed();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("pa_pb_trapezoidal_incompatible_avec_diagramme_lisse");
    }
}
