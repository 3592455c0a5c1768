/*
 * Blocks, as an error, the case where the running edition is LT and the project's default
 * calculation method is not a slice method.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

/**
 * Le calcul à la rupture n'est pas disponible en mode LT.
 */
public class ProjectYieldDesignNotAvailableInLtModeError extends AbstractCachedControl<ReadOnlyProject> {
    public ProjectYieldDesignNotAvailableInLtModeError(ReadOnlyProject controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Passes in any edition other than LT. Under LT it passes only when the default method is
        // a slice method. The edition is read from a static on Launcher, so the result depends on
        // global state and not only on the project.
        return Launcher.getLastGoodVersionType() != VersionType.LT
                || controllable.getDefaultCalculationMethod().isSliceMethod();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("calcul_rupture_lt_mode_erreur");
    }
}
