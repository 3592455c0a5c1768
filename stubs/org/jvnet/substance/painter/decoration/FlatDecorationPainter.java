// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.decoration;

/**
 * Flat decoration areas: one colour.
 */
public class FlatDecorationPainter implements SubstanceDecorationPainter {

    @Override
    public String getDisplayName() {
        return "Flat";
    }
}
