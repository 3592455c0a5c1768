/*
 * Checks that the points of a polygonal failure surface come in non-decreasing abscissa order, and
 * reports an ERROR-gravity control otherwise. isPassedImpl first lets wall calculations,
 * yield-design methods and circular surfaces pass. It then defers to the static scan, which the
 * instance method also exposes for the controlled situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationPolygonalSurfacePointNotIncreasingError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationPolygonalSurfacePointNotIncreasingError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // A wall calculation needs both the project-level WALL_CALCULATION type and a wall
        // calculation type on the situation; the && keeps the situation's wall type from being
        // read otherwise.
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) {
            return true;
        }

        if (controllable.getCalculationMethod().isYieldDesign()) {
            return true;
        }

        if (controllable.getFailureSurfaceType().isCircular()) {
            return true;
        }

        return arePolygonalSurfacePointAbscissaeIncreasing();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("polygonal_points_abscisses_pas_croissantes_avertissement");
    }

    public boolean arePolygonalSurfacePointAbscissaeIncreasing() {
        return arePolygonalSurfacePointAbscissaeIncreasing(controllable);
    }

    public static boolean arePolygonalSurfacePointAbscissaeIncreasing(ReadOnlySituation situation) {
        // Compares each point with its predecessor, and equal abscissae pass: x = 0, 2, 2, 5 is
        // accepted, while 0, 3, 1 fails at index 2. With zero or one point the loop never runs and
        // the result is true.
        for (int i = 1; i < situation.getPolygonalSurfacePointCount(); i++) {
            if (situation.getPolygonalSurfacePoint(i - 1).getX() > situation.getPolygonalSurfacePoint(i).getX()) {
                return false;
            }
        }

        return true;
    }
}
