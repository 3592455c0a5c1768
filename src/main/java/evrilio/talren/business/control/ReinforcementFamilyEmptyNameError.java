/*
 * Walks every reinforcement a family yields when iterated and reports an error if any of them has
 * an empty name. It shares its message label with the single real-reinforcement name check.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.VirtualReinforcement;

/**
 * Returns {@code false} when the reinforcement family has a reinforcement
 * empty name.
 */
public class ReinforcementFamilyEmptyNameError
        extends AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
    public ReinforcementFamilyEmptyNameError(ReinforcementFamily<?, ?> reinforcementFamily) {
        super(reinforcementFamily);
    }

    @Override
    protected boolean isPassedImpl() {
        // The family is iterated as CompiledReinforcement items; the first empty name ends the
        // loop with a failure, and later reinforcements are not examined.
        for (CompiledReinforcement reinforcement : controllable) {
            if (reinforcement.getName().isEmpty()) {
                return false;
            }
        }
        // Reached only when no name was empty; a family with no reinforcements therefore passes.
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nom_renforcement_vide_erreur");
    }

}
