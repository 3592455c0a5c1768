/*
 * Warns when the running version type is LT and the stage enables any reinforcement.
 * Reinforcements are either single compiled ones, checked through their group's signature or their
 * own, or compound ones whose compiled members are checked one by one.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ReadOnlyReinforcement;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

/**
 * Displays a warning if reinforcements are enabled in the stage while the
 * running version is LT.
 */
public class StageReinforcementNotAvailableInLtModeWarning extends AbstractCachedControl<ReadOnlyStage> {
    public StageReinforcementNotAvailableInLtModeWarning(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        // In any other version type the control passes without scanning.
        if (Launcher.getLastGoodVersionType() != VersionType.LT)
            return true;

        for (ReadOnlyReinforcement rr : controllable.getProject().getReinforcements()) {
            if (rr instanceof CompiledReinforcement) {
                CompiledReinforcement cr = (CompiledReinforcement) rr;
                // A reinforcement in a group is enabled through the group signature; otherwise its
                // own signature is used.
                if (controllable.isReinforcementEnabled(cr.getGroup() == null ? cr.getSignature() : cr.getGroup().getSignature()))
                    return false;
            } else if (rr instanceof CompoundReinforcement) {
                // A compound reinforcement is iterated as a collection of compiled reinforcements,
                // and any enabled member fails the check.
                CompoundReinforcement<CompiledReinforcement> cr = (CompoundReinforcement<CompiledReinforcement>) rr;
                for (CompiledReinforcement subCr : cr) {
                    if (controllable.isReinforcementEnabled(subCr.getGroup() == null ? subCr.getSignature() : subCr.getGroup().getSignature()))
                        return false;
                }
            }
        }

        // Reached when no reinforcement is enabled, or when the project has none, or only of other
        // types.
        return true;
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
