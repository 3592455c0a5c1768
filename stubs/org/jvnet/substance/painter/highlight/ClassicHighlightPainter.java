// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.highlight;

/**
 * Classic highlights.
 */
public class ClassicHighlightPainter implements SubstanceHighlightPainter {

    @Override
    public String getDisplayName() {
        return "Classic";
    }
}
