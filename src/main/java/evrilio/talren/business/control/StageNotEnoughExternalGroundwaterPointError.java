package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if the external groundwater is discontinuous.
 */
public class StageNotEnoughExternalGroundwaterPointError extends AbstractCachedControl<ReadOnlyStage> {
    public StageNotEnoughExternalGroundwaterPointError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        // no point on manual input => we trigger on manually input groundwaters only
        if (!controllable.isExternalGroundwaterManuallyDefined())
            return true;

        // Exactly one point fails; zero points passes, as do two or more.
        return controllable.getExternalGroundwaterPointCount() != 1;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nappe_exterieure_au_moins_deux_points_erreur");
    }
}
