package evrilio.talren.business.result;

import evrilio.talren.business.CompiledStrip;

/**
 * Contains stress of a strip.
 *
 */
public interface StripStress extends LuedStress<CompiledStrip> {
}
