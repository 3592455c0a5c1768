/*
 * Fails when, in a groundwater-based hydraulic mode, the stage's groundwater line has fewer than
 * two points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if the groundwater is discontinuous.
 */
public class StageNotEnoughGroundwaterPointError extends AbstractCachedControl<ReadOnlyStage> {
    public StageNotEnoughGroundwaterPointError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER && controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
            return true;

        // There is no "defined" flag to check here, so an empty groundwater line in these modes
        // fails too.
        return controllable.getGroundwaterPointCount() >= 2;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nappe_au_moins_deux_points_erreur");
    }
}
