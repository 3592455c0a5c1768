package evrilio.talren.business.result;

import evrilio.talren.business.CompiledAnchor;

/**
 * Anchor stress. The compiled anchor is the anchor to which this stress is
 * associated.
 *
 */
public interface AnchorStress extends LuedStress<CompiledAnchor> {}
