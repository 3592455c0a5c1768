/*
 * Reports an error when a safety factor set's name is the empty string, using error gravity and a
 * message label looked up by key.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

/**
 * Returns {@code false} when the controlled safety factor set has
 * an empty name.
 */
public class SafetyFactorSetEmptyNameError extends AbstractCachedControl<ReadOnlySafetyFactorSet> {
    public SafetyFactorSetEmptyNameError(ReadOnlySafetyFactorSet safetyFactorSet) {
        super(safetyFactorSet);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only a zero-length name fails; " " passes because isEmpty does not trim.
        return !controllable.getName().isEmpty();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nom_ponderation_vide_erreur");
    }

}
