// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.shaper;

import java.awt.Insets;

import javax.swing.AbstractButton;

/**
 * Rectangular buttons with slightly rounded corners.
 */
public class ClassicButtonShaper implements SubstanceButtonShaper {

    /** Corner radius of the classic shape, in pixels. */
    private static final float CORNER_RADIUS = 2;

    @Override
    public String getDisplayName() {
        return "Classic";
    }

    /**
     * @param button a button
     * @param insets its insets
     * @return the radius of its corners
     */
    public float getCornerRadius(AbstractButton button, Insets insets) {
        return CORNER_RADIUS;
    }
}
