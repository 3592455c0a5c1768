/*
 * Fails a real reinforcement whose name is the empty string and reports it at error gravity with a
 * label looked up by key; the reinforcement given to the constructor is the one later read back as
 * controllable.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * Returns {@code true} when the controlled real reinforcement has
 * a non-empty name.
 */
public class RealReinforcementEmptyNameError extends AbstractCachedControl<RealReinforcement> {
    public RealReinforcementEmptyNameError(RealReinforcement realReinforcement) {
        super(realReinforcement);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only a zero-length name fails; a name made only of spaces, such as " ", passes because
        // isEmpty does not trim.
        return !controllable.getName().isEmpty();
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
