/*
 * Fails when the automatically determined external groundwater of a stage is not horizontal.
 * isPassedImpl first skips stages where the external groundwater does not apply, then
 * isExternalGroundwaterHorizontal asks an ExternalGroundwaterDeterminator built over a
 * KernelCompilator for the stage. Any exception along the way counts as a pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.kernel.ExternalGroundwaterDeterminator;
import evrilio.talren.business.kernel.KernelCompilator;

/**
 * 
 * Displays an error if the external groundwater is not horizontal
 */
public class StageNonHorizontalExternalGroundwaterError extends AbstractCachedControl<Stage> {
    public StageNonHorizontalExternalGroundwaterError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
 
        // (0) only if external groundwater is visible
        if (!controllable.isExternalGroundwaterManuallyDefined() && (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER && controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH))
            return true;

        // (A) check external groundwater is horizontal
        return isExternalGroundwaterHorizontal();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nappe_exterieure_non_horizontale_erreur");
    }


    /**
     * Manually defined external groundwater always passes here, so only the automatic case in a
     * groundwater-based mode is really tested.
     */
    private boolean isExternalGroundwaterHorizontal() {
        try {
            // The compilator is built before the manual branch, so a failure to build it also
            // returns true, through the outer catch.
            KernelCompilator kernelCompilator = new KernelCompilator(controllable);
            // if manual fill use it, otherwise automatic
            if (controllable.isExternalGroundwaterManuallyDefined()) {
                // manual data is verified in another place (StageNotEnoughExternalGroundwaterPointError)
                return true;
            } else {
                try {
                    ExternalGroundwaterDeterminator extGWDet = new ExternalGroundwaterDeterminator(kernelCompilator);
                    // The result of isCorrect is taken as the horizontality verdict.
                    return extGWDet.isCorrect();
                } catch (Exception e) {
                    // If the determinator cannot be built or evaluated, the control passes rather
                    // than reporting an error.
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
    }
}
