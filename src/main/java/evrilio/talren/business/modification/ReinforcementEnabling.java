/*
 * A modification that carries the reinforcement it concerns; StagePolicy recognises this type and
 * keeps shear values for it.
 */
package evrilio.talren.business.modification;

import evrilio.talren.business.ReinforcementSignature;

public class ReinforcementEnabling implements Modification {
    private final ReinforcementSignature reinforcement;

    public ReinforcementEnabling(ReinforcementSignature reinforcement) {
        this.reinforcement = reinforcement;
    }

    public ReinforcementSignature getReinforcement() {
        return reinforcement;
    }
}
