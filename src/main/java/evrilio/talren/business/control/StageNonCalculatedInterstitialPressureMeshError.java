/*
 * Fails when the stage uses a calculated interstitial pressure mesh but that mesh has no nodes or
 * no triangles yet.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if an interstitial pressure mesh is defined but not
 * calculated.
 */
public class StageNonCalculatedInterstitialPressureMeshError extends AbstractCachedControl<ReadOnlyStage> {
    public StageNonCalculatedInterstitialPressureMeshError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        // Every other hydraulic mode passes.
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
            return true;
        }
        // Both counts must be positive; for example, 10 nodes with 0 triangles still fails.
        return controllable.getMeshNodeCount() > 0 && controllable.getMeshTriangleCount() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("pas_encore_maillage_calcule");
    }
}
