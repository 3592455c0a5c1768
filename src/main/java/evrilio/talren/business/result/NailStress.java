/*
 * Nail stress view: the Lu-bearing stress plus a stress direction, Tc and two shear properties.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.CompiledNail;

public interface NailStress extends LuedStress<CompiledNail> {
    public StressDirection getStressDirection();
    public double getTc();
    public IShearProperty getIShearProperty();
    public IPShearProperty getIPShearProperty();
}
