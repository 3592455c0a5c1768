/*
 * Warns when any reinforcement produced by iterating a family has a horizontal spacing of zero or
 * less, stopping at the first offender. It reuses the message label of the single
 * real-reinforcement spacing warning.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.VirtualReinforcement;

/**
 * Returns {@code false} when the controlled reinforcement family has at least one reinforcement with
 * horizontal spacing of 0.
 */
public class ReinforcementFamilyNullHorizontalSpacingWarning
        extends AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
    public ReinforcementFamilyNullHorizontalSpacingWarning(ReinforcementFamily<?, ?> reinforcementFamily) {
        super(reinforcementFamily);
    }

    @Override
    protected boolean isPassedImpl() {
        for (CompiledReinforcement reinforcement : controllable) {
            // Unlike the single-reinforcement check, negative spacing fails here too: -0.5 fails,
            // while 0.5 passes.
            if (reinforcement.getHorizontalSpacing() <= 0.) {
                return false;
            }
        }
        // Reached when every spacing was positive, or when the family yielded no reinforcements.
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("espacement_reinforcement_zero_avertissement");
    }

}
