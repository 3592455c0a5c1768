// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.gradient;

/**
 * Paints the fill of controls.
 * The stand-in look and feel paints with Swing's Metal classes, so painters only name themselves.
 */
public interface SubstanceGradientPainter {

    String getDisplayName();
}
