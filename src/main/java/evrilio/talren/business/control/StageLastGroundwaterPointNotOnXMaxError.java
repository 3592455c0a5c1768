/*
 * Fails when, in a groundwater-based hydraulic mode, the last point of the stage's groundwater
 * line is not at the project's XMax. isPassedImpl gives the result to the AbstractCachedControl
 * base, and getGravity and getMessage give the ERROR level and its label.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if, in user input mode, the last groundwater point is not
 * on XMax.
 */
public class StageLastGroundwaterPointNotOnXMaxError extends AbstractCachedControl<ReadOnlyStage> {
    public StageLastGroundwaterPointNotOnXMaxError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER && controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
            return true;

        // Zero or one point passes here; StageNotEnoughGroundwaterPointError fails on that case in
        // the same modes.
        if (controllable.getGroundwaterPointCount() < 2)
            return true;

        // Only x is compared, within 0.001.
        return Tools.areApproximatelyEqual(controllable.getGroundwaterPoint(controllable.getGroundwaterPointCount() - 1).getX(), // last point
                                           controllable.getProject().getXMax(),
                                           0.001); // 1 mm
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nappe_xmax_erreur");
    }
}
