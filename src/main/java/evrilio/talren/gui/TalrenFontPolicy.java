/*
 * Chooses the font family for every Substance look-and-feel font role. It uses "Segoe UI" by
 * default and switches to "Arial Unicode MS" when the default locale looks Korean and a Font built
 * with that name reports the same name back. The family is fixed once in the constructor;
 * getFontSet then builds each role from it at 12 points, plain.
 */
package evrilio.talren.gui;

import java.awt.Font;
import java.util.Locale;

import javax.swing.UIDefaults;

import org.jvnet.substance.fonts.FontSet;
import org.jvnet.substance.fonts.FontSets;

import evrilio.common.Common;
import evrilio.common.task.FontPolicy;

public class TalrenFontPolicy implements FontPolicy
{
    private final String name;

    public static final String STANDARD_FONT_NAME = "Segoe UI";
    public static final int STANDARD_FONT_SIZE = 12;
    public static final float STANDARD_FONT_SIZE_AS_FLOAT = 12.0f;
    public static final Font STANDARD_FONT = new Font(STANDARD_FONT_NAME, Font.PLAIN, STANDARD_FONT_SIZE);

    public TalrenFontPolicy()
    {
        // Detecting the name of the font
        String fontName = STANDARD_FONT_NAME;
        Common.getLogger().info("Default locale of the system: " + Locale.getDefault().toString());
        // Detect korean system
        if (Locale.getDefault().toLanguageTag().contains("ko") || Locale.getDefault().toLanguageTag().contains("KR")) {
            fontName = "Arial Unicode MS";
            Common.getLogger().info("The system is korean, so we change the font");
            // The code falls back to STANDARD_FONT_NAME unless the Font built from the alternative
            // name reports that exact name.
            if (!(new Font(fontName, Font.PLAIN, 11).getName().equals(fontName))) {
                fontName = STANDARD_FONT_NAME;
                Common.getLogger().info("The alternative font cannot be found, so we reset the font");
            }
        }
        this.name = fontName;
    }

    public FontSet getFontSet(String lnfName, UIDefaults table)
    {
        Font controlFont = new Font(name, Font.PLAIN, STANDARD_FONT_SIZE);
        Font menuFont = new Font(name, Font.PLAIN, STANDARD_FONT_SIZE);
        Font titleFont = new Font(name, Font.PLAIN, STANDARD_FONT_SIZE);
        Font messageFont = new Font(name, Font.PLAIN, STANDARD_FONT_SIZE);
        Font smallFont = new Font(name, Font.PLAIN, STANDARD_FONT_SIZE);
        final Font windowTitleFont = new Font(name, Font.PLAIN, STANDARD_FONT_SIZE);
        // The lnfName and table arguments are not read, and all six roles get an identical font.
        return FontSets.createDefaultFontSet(controlFont,
            menuFont,
            titleFont,
            messageFont,
            smallFont,
            windowTitleFont);
    }

    /**
     * Returns the constant Segoe UI font, not one built from the detected family.
     */
    public Font getDefaultFont() { return STANDARD_FONT; }
}
