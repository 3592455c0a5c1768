/*
 * Warns when the application's last good version type is LT while the project attached to the
 * reinforcement controller holds reinforcements. The outcome depends on Launcher state outside the
 * controlled object, not only on the controller itself.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.tree.ReinforcementNode;

/**
 * Returns {@code false} when the last good version type is LT and
 * the project has reinforcements.
 */
public class ReinforcementNotAvailableInLtModeWarning extends AbstractCachedControl<ReinforcementNode.ExternalizableReinforcementController> {

    public ReinforcementNotAvailableInLtModeWarning(ReinforcementNode.ExternalizableReinforcementController externalizableReinforcementController) {
        super(externalizableReinforcementController);
    }

    @Override
    protected boolean isPassedImpl() {
        // A controller without a project passes before the version type is consulted.
        if (controllable.getProject() == null) {
            return true;
        } else {
            // Any version type other than LT passes, whatever the reinforcement count.
            if (Launcher.getLastGoodVersionType() != VersionType.LT) {
                return true;
            } else {
                // Under LT, a count of zero passes and a count of 1 or more fails.
                return controllable.getProject().getReinforcementCount() == 0;
            }
        }
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("renforcements_mode_lt_avertissement");
    }

}
