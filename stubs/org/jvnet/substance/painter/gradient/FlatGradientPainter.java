// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.gradient;

/**
 * Flat fill: one colour, no gradient.
 */
public class FlatGradientPainter implements SubstanceGradientPainter {

    @Override
    public String getDisplayName() {
        return "Flat";
    }
}
