/*
 * Flags a project whose water volumic weight is exactly zero, as a warning that does not block,
 * with a localized message looked up by key.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;

/**
 * Avertissement du poids volumique de l'eau à 0
 */
public class ProjectNullWaterVolumicWeightWarning extends AbstractCachedControl<ReadOnlyProject> {
    public ProjectNullWaterVolumicWeightWarning(ReadOnlyProject controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Exact comparison: a tiny nonzero weight such as 0.0001 passes, and only 0 (or -0.0,
        // which equals 0) fails.
        return controllable.getWaterVolumicWeight() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("poids_volumique_eau_zero_avertissement");
    }
}
