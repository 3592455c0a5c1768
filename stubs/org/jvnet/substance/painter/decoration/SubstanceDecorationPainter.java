// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.decoration;

/**
 * Paints the background of decoration areas (title panes, tool bars...).
 * The stand-in look and feel paints with Swing's Metal classes, so painters only name themselves.
 */
public interface SubstanceDecorationPainter {

    String getDisplayName();
}
