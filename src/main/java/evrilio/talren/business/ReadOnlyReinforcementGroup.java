/*
 * A reinforcement group that is itself a ReinforcementSignature and also returns a signature
 * through getSignature.
 */
package evrilio.talren.business;

import evrilio.common.Serialed;

public interface ReadOnlyReinforcementGroup extends Serialed, ActivablePrototype, ReinforcementSignature {

    public ReadOnlyProject getProject();
    /**
     * ReadOnlyNailShearProfile compares signatures with equals to find its compiled nail.
     */
    ReinforcementSignature getSignature();
}
