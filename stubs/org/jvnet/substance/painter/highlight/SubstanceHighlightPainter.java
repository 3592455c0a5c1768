// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.highlight;

/**
 * Paints the highlights of selected rows, cells and menu items.
 * The stand-in look and feel paints with Swing's Metal classes, so painters only name themselves.
 */
public interface SubstanceHighlightPainter {

    String getDisplayName();
}
