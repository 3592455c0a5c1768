/*
 * Fails when the stage's groundwater bottom line is in use but its last point does not reach the
 * project's XMax. isPassedImpl gives the pass or fail result to the AbstractCachedControl base,
 * and getGravity and getMessage give the ERROR level and the label used when it fails.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if, in user input mode, the last groundwater bottom point
 * is not on XMax.
 */
public class StageLastGroundwaterBottomPointNotOnXMaxError extends AbstractCachedControl<ReadOnlyStage> {
    public StageLastGroundwaterBottomPointNotOnXMaxError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only the two groundwater-based hydraulic modes are checked; any other mode passes.
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER && controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
            return true;

        if (!controllable.isGroundwaterBottomDefined())
            return true;

        // With fewer than two points this passes here; StageNotEnoughGroundwaterBottomPointError
        // fails on that case in the same modes.
        if (controllable.getGroundwaterBottomPointCount() < 2)
            return true;

        // Only the x coordinate of the last point is compared with XMax; its y is not checked.
        return Tools.areApproximatelyEqual(controllable.getGroundwaterBottomPoint(controllable.getGroundwaterBottomPointCount() - 1).getX(), // last point
                                           controllable.getProject().getXMax(),
                                           0.001); // 1 mm
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("fond_nappe_xmax_erreur");
    }
}
