/*
 * Common read-only stress view of a compiled reinforcement of type R: its Tr and two tensile
 * properties.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.CompiledReinforcement;

public interface ReinforcementStress<R extends CompiledReinforcement> {
    public R getReinforcement();
    public double getTr();
    public ITensileProperty getITensileProperty();
    public IPTensileProperty getIPTensileProperty();
}
