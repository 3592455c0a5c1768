// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.api;

import java.awt.Color;

/**
 * A named set of shades, from ultra light to ultra dark, plus a foreground and a line colour.
 */
public interface SubstanceColorScheme {

    Color getForegroundColor();

    Color getUltraLightColor();

    Color getExtraLightColor();

    Color getLightColor();

    Color getMidColor();

    Color getDarkColor();

    Color getUltraDarkColor();

    Color getLineColor();

    /** Whether the scheme is meant as a dark one. */
    boolean isDark();

    String getDisplayName();

    /**
     * Names this scheme.
     *
     * @param displayName the new name
     * @return this scheme
     */
    SubstanceColorScheme named(String displayName);
}
