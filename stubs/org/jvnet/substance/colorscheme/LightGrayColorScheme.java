// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.colorscheme;

import java.awt.Color;

/**
 * A light scheme in shades of gray.
 */
public class LightGrayColorScheme extends BaseColorScheme {

    public LightGrayColorScheme() {
        super("Light Gray", false);
    }

    @Override
    public Color getForegroundColor() {
        return Color.BLACK;
    }

    @Override
    public Color getUltraLightColor() {
        return new Color(250, 250, 250);
    }

    @Override
    public Color getExtraLightColor() {
        return new Color(240, 240, 240);
    }

    @Override
    public Color getLightColor() {
        return new Color(225, 225, 225);
    }

    @Override
    public Color getMidColor() {
        return new Color(200, 200, 200);
    }

    @Override
    public Color getDarkColor() {
        return new Color(160, 160, 160);
    }

    @Override
    public Color getUltraDarkColor() {
        return new Color(120, 120, 120);
    }
}
