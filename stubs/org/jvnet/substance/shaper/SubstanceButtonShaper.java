// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.shaper;

/**
 * Gives buttons their shape.
 * The stand-in look and feel paints with Swing's Metal classes, so shapers only name themselves.
 */
public interface SubstanceButtonShaper {

    String getDisplayName();
}
