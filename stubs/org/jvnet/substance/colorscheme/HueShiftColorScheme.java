// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.colorscheme;

import java.awt.Color;

import org.jvnet.substance.api.SubstanceColorScheme;

/**
 * Another scheme with every shade's hue turned by a fraction of the colour circle; the foreground
 * is kept.
 */
public class HueShiftColorScheme extends BaseColorScheme {

    private final SubstanceColorScheme origScheme;

    private final double hueShiftFactor;

    /**
     * @param origScheme the scheme to shift
     * @param hueShiftFactor the shift, as a fraction of the colour circle
     */
    public HueShiftColorScheme(SubstanceColorScheme origScheme, double hueShiftFactor) {
        super("Hue-shift " + origScheme.getDisplayName(), origScheme.isDark());
        this.origScheme = origScheme;
        this.hueShiftFactor = hueShiftFactor;
    }

    private Color shift(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float hue = (float) (hsb[0] + hueShiftFactor);
        return new Color(Color.HSBtoRGB(hue - (float) Math.floor(hue), hsb[1], hsb[2]));
    }

    @Override
    public Color getForegroundColor() {
        return origScheme.getForegroundColor();
    }

    @Override
    public Color getUltraLightColor() {
        return shift(origScheme.getUltraLightColor());
    }

    @Override
    public Color getExtraLightColor() {
        return shift(origScheme.getExtraLightColor());
    }

    @Override
    public Color getLightColor() {
        return shift(origScheme.getLightColor());
    }

    @Override
    public Color getMidColor() {
        return shift(origScheme.getMidColor());
    }

    @Override
    public Color getDarkColor() {
        return shift(origScheme.getDarkColor());
    }

    @Override
    public Color getUltraDarkColor() {
        return shift(origScheme.getUltraDarkColor());
    }

    @Override
    public Color getLineColor() {
        return shift(origScheme.getLineColor());
    }
}
