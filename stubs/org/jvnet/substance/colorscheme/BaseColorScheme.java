// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.colorscheme;

import java.awt.Color;

import org.jvnet.substance.api.SubstanceColorScheme;

/**
 * Base of the colour schemes: a name and a dark flag; subclasses give the shades.
 */
public abstract class BaseColorScheme implements SubstanceColorScheme {

    private String displayName;

    private final boolean isDark;

    public BaseColorScheme(String displayName, boolean isDark) {
        this.displayName = displayName;
        this.isDark = isDark;
    }

    /** The line colour lies half way between the mid and the ultra dark shades. */
    @Override
    public Color getLineColor() {
        return blend(getMidColor(), getUltraDarkColor(), 0.5);
    }

    @Override
    public boolean isDark() {
        return isDark;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public SubstanceColorScheme named(String displayName) {
        this.displayName = displayName;
        return this;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * @param from a colour
     * @param to another colour
     * @param factor 0 gives {@code from}, 1 gives {@code to}
     * @return the colour at {@code factor} on the way from one to the other
     */
    static Color blend(Color from, Color to, double factor) {
        return new Color((int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * factor),
                (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * factor),
                (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * factor),
                (int) Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * factor));
    }
}
