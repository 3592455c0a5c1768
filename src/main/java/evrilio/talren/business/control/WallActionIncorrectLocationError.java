/*
 * Reports an ERROR when an enabled wall action cannot be located relative to the selected wall in
 * a wall calculation. Every other configuration returns true early, so the relative location is
 * computed only after all guards have let the action through.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallActionStreamFactory;
import evrilio.talren.business.WallRelativeLocationCalculator;

/**
 * Contrôle, pour une ReadOnlyWallAction, si sa localisation est impossible.
 * 
 */
public class WallActionIncorrectLocationError extends AbstractCachedControl<ReadOnlyWallAction> {

    public WallActionIncorrectLocationError(ReadOnlyWallAction controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Because of &&, the situation's wall stability type is read only when the project itself
        // is set to WALL_CALCULATION.
        boolean wallPossible = (controllable.getSituation().getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION);
        boolean wallCalculation = wallPossible && controllable.getSituation().getWallStabilityCalculationType().isWallCalculation();
        if (!wallCalculation) {
            return true;
        }

        // A situation with no selected wall has nothing to locate against, so the action passes.
        if (controllable.getSituation().getSelectedWall() == null) {
            return true;
        }

        if (!WallActionStreamFactory.isActionEnabled(controllable)) {
            return true;
        }

        // Each call builds and runs a fresh WallRelativeLocationCalculator. The control passes
        // only when that result reports a determined location.
        return new WallRelativeLocationCalculator(controllable).compute().isDetermined();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("localisation_incorrecte");
    }

}
