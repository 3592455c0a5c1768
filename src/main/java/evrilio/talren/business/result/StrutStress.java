package evrilio.talren.business.result;

import evrilio.talren.business.CompiledStrut;

/**
 * Contains stresses of a strut.
 */
public interface StrutStress extends ReinforcementStress<CompiledStrut> {
}
