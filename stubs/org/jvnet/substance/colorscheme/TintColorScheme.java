// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.colorscheme;

import java.awt.Color;

import org.jvnet.substance.api.SubstanceColorScheme;

/**
 * Another scheme with every shade moved towards white by a factor (0: unchanged, 1: white); the
 * foreground is kept.
 */
public class TintColorScheme extends BaseColorScheme {

    private final SubstanceColorScheme origScheme;

    private final double tintFactor;

    /**
     * @param origScheme the scheme to tint
     * @param tintFactor how far towards white, from 0 to 1
     */
    public TintColorScheme(SubstanceColorScheme origScheme, double tintFactor) {
        super("Tint " + origScheme.getDisplayName(), origScheme.isDark());
        this.origScheme = origScheme;
        this.tintFactor = tintFactor;
    }

    private Color tint(Color color) {
        return blend(color, Color.WHITE, tintFactor);
    }

    @Override
    public Color getForegroundColor() {
        return origScheme.getForegroundColor();
    }

    @Override
    public Color getUltraLightColor() {
        return tint(origScheme.getUltraLightColor());
    }

    @Override
    public Color getExtraLightColor() {
        return tint(origScheme.getExtraLightColor());
    }

    @Override
    public Color getLightColor() {
        return tint(origScheme.getLightColor());
    }

    @Override
    public Color getMidColor() {
        return tint(origScheme.getMidColor());
    }

    @Override
    public Color getDarkColor() {
        return tint(origScheme.getDarkColor());
    }

    @Override
    public Color getUltraDarkColor() {
        return tint(origScheme.getUltraDarkColor());
    }

    @Override
    public Color getLineColor() {
        return tint(origScheme.getLineColor());
    }
}
