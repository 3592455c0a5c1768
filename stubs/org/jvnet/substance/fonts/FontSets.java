// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.fonts;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

/**
 * Factory of font sets.
 */
public final class FontSets {

    private FontSets() {
    }

    /**
     * @return a font set holding the given fonts
     */
    public static FontSet createDefaultFontSet(Font controlFont, Font menuFont, Font titleFont, Font messageFont,
            Font smallFont, Font windowTitleFont) {
        final FontUIResource control = new FontUIResource(controlFont);
        final FontUIResource menu = new FontUIResource(menuFont);
        final FontUIResource title = new FontUIResource(titleFont);
        final FontUIResource message = new FontUIResource(messageFont);
        final FontUIResource small = new FontUIResource(smallFont);
        final FontUIResource windowTitle = new FontUIResource(windowTitleFont);
        return new FontSet() {

            @Override
            public FontUIResource getControlFont() {
                return control;
            }

            @Override
            public FontUIResource getMenuFont() {
                return menu;
            }

            @Override
            public FontUIResource getTitleFont() {
                return title;
            }

            @Override
            public FontUIResource getWindowTitleFont() {
                return windowTitle;
            }

            @Override
            public FontUIResource getSmallFont() {
                return small;
            }

            @Override
            public FontUIResource getMessageFont() {
                return message;
            }
        };
    }
}
