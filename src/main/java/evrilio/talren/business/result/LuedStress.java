/*
 * Adds an Lu value to the common reinforcement stress accessors.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.CompiledReinforcement;

public interface LuedStress<R extends CompiledReinforcement> extends ReinforcementStress<R> {
    public double getLu();
}
