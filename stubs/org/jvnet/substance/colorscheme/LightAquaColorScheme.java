// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.colorscheme;

import java.awt.Color;

/**
 * A light scheme in shades of aqua blue.
 */
public class LightAquaColorScheme extends BaseColorScheme {

    public LightAquaColorScheme() {
        super("Light Aqua", false);
    }

    @Override
    public Color getForegroundColor() {
        return Color.BLACK;
    }

    @Override
    public Color getUltraLightColor() {
        return new Color(240, 248, 255);
    }

    @Override
    public Color getExtraLightColor() {
        return new Color(222, 240, 255);
    }

    @Override
    public Color getLightColor() {
        return new Color(200, 228, 252);
    }

    @Override
    public Color getMidColor() {
        return new Color(164, 208, 246);
    }

    @Override
    public Color getDarkColor() {
        return new Color(118, 180, 236);
    }

    @Override
    public Color getUltraDarkColor() {
        return new Color(70, 144, 218);
    }
}
