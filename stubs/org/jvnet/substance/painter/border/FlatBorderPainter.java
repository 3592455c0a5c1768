// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.border;

/**
 * Flat borders: one line, no bevel.
 */
public class FlatBorderPainter implements SubstanceBorderPainter {

    @Override
    public String getDisplayName() {
        return "Flat";
    }
}
