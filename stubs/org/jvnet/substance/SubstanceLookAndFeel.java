// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance;

import java.awt.Color;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.jvnet.substance.api.ComponentState;
import org.jvnet.substance.api.SubstanceColorScheme;
import org.jvnet.substance.api.SubstanceSkin;
import org.jvnet.substance.fonts.FontPolicy;
import org.jvnet.substance.fonts.FontSet;

/**
 * The look and feel: Swing's Metal look and feel, coloured by the current skin's schemes and
 * with the fonts of the current font policy, and with the UI delegates of this package.
 */
public class SubstanceLookAndFeel extends MetalLookAndFeel {

    /** The skin, set by {@link #setSkin(SubstanceSkin)}. */
    private static SubstanceSkin currentSkin;

    /** The font policy, set by {@link #setFontPolicy(FontPolicy)}; null keeps Metal's fonts. */
    private static FontPolicy fontPolicy;

    /** The Metal theme of this look and feel, made of the skin's colours and the policy's fonts. */
    private final SkinTheme theme = new SkinTheme();

    /** @return the current skin, null before one is set */
    public static SubstanceSkin getCurrentSkin() {
        return currentSkin;
    }

    /**
     * Sets the skin and installs this look and feel with it, updating the open windows.
     *
     * @param skin the skin
     * @return whether the look and feel could be installed
     */
    public static boolean setSkin(SubstanceSkin skin) {
        currentSkin = skin;
        return install();
    }

    /**
     * Sets the font policy; when this look and feel is installed, it is installed again with the
     * new fonts.
     *
     * @param policy the policy, null for Metal's fonts
     */
    public static void setFontPolicy(FontPolicy policy) {
        fontPolicy = policy;
        if (UIManager.getLookAndFeel() instanceof SubstanceLookAndFeel) {
            install();
        }
    }

    /** Installs a new instance of this look and feel and updates the open windows. */
    private static boolean install() {
        try {
            UIManager.setLookAndFeel(new SubstanceLookAndFeel());
        } catch (UnsupportedLookAndFeelException e) {
            return false;
        }
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }
        return true;
    }

    @Override
    public String getName() {
        return "Substance";
    }

    @Override
    public String getID() {
        return "Substance";
    }

    @Override
    public String getDescription() {
        return "Substance look and feel (stand-in on Metal)";
    }

    @Override
    public UIDefaults getDefaults() {
        // This sets Metal's shared theme, so a Metal look and feel installed later keeps these
        // colours; the real Substance builds on BasicLookAndFeel and sets no Metal theme.
        MetalLookAndFeel.setCurrentTheme(theme);
        return super.getDefaults();
    }

    @Override
    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        String pkg = "org.jvnet.substance.";
        table.putDefaults(new Object[] {
            "ScrollBarUI", pkg + "SubstanceScrollBarUI",
            "ScrollPaneUI", pkg + "SubstanceScrollPaneUI",
            "SplitPaneUI", pkg + "SubstanceSplitPaneUI",
            "TabbedPaneUI", pkg + "SubstanceTabbedPaneUI",
            "TextAreaUI", pkg + "SubstanceTextAreaUI",
        });
    }

    @Override
    protected void initComponentDefaults(UIDefaults table) {
        // The theme's fonts are read lazily by the defaults, so they can be chosen here.
        theme.fontSet = fontPolicy == null ? null : fontPolicy.getFontSet(getName(), table);
        super.initComponentDefaults(table);
        SubstanceColorScheme scheme = theme.getScheme(ComponentState.DEFAULT);
        if (scheme != null) {
            table.put("ScrollBar.track", new ColorUIResource(scheme.getUltraLightColor()));
        }
        // Tight button margins, as the program's tool bar is laid out for.
        table.put("Button.margin", new javax.swing.plaf.InsetsUIResource(2, 2, 2, 2));
        table.put("ToggleButton.margin", new javax.swing.plaf.InsetsUIResource(2, 2, 2, 2));
    }

    /**
     * The Metal theme of the current skin: its primary colours (selection, focus) come from the
     * scheme of the selected state, its secondary colours (controls, borders) and its text colour
     * from the scheme of the default state; Metal's Steel theme where there is no skin.
     */
    private static final class SkinTheme extends DefaultMetalTheme {

        /** The fonts of the font policy, null for the Steel theme's. */
        private FontSet fontSet;

        SubstanceColorScheme getScheme(ComponentState state) {
            return currentSkin == null ? null : currentSkin.getColorScheme(null, state);
        }

        private ColorUIResource color(ComponentState state, java.util.function.Function<SubstanceColorScheme, Color> shade,
                ColorUIResource fallback) {
            SubstanceColorScheme scheme = getScheme(state);
            return scheme == null ? fallback : new ColorUIResource(shade.apply(scheme));
        }

        @Override
        public String getName() {
            return currentSkin == null ? super.getName() : currentSkin.getDisplayName();
        }

        @Override
        protected ColorUIResource getPrimary1() {
            return color(ComponentState.SELECTED, SubstanceColorScheme::getDarkColor, super.getPrimary1());
        }

        @Override
        protected ColorUIResource getPrimary2() {
            return color(ComponentState.SELECTED, SubstanceColorScheme::getMidColor, super.getPrimary2());
        }

        @Override
        protected ColorUIResource getPrimary3() {
            return color(ComponentState.SELECTED, SubstanceColorScheme::getLightColor, super.getPrimary3());
        }

        @Override
        protected ColorUIResource getSecondary1() {
            return color(ComponentState.DEFAULT, SubstanceColorScheme::getUltraDarkColor, super.getSecondary1());
        }

        @Override
        protected ColorUIResource getSecondary2() {
            return color(ComponentState.DEFAULT, SubstanceColorScheme::getMidColor, super.getSecondary2());
        }

        @Override
        protected ColorUIResource getSecondary3() {
            return color(ComponentState.DEFAULT, SubstanceColorScheme::getExtraLightColor, super.getSecondary3());
        }

        @Override
        protected ColorUIResource getBlack() {
            return color(ComponentState.DEFAULT, SubstanceColorScheme::getForegroundColor, super.getBlack());
        }

        @Override
        public FontUIResource getControlTextFont() {
            return fontSet == null ? super.getControlTextFont() : fontSet.getControlFont();
        }

        @Override
        public FontUIResource getSystemTextFont() {
            return fontSet == null ? super.getSystemTextFont() : fontSet.getTitleFont();
        }

        @Override
        public FontUIResource getUserTextFont() {
            return fontSet == null ? super.getUserTextFont() : fontSet.getMessageFont();
        }

        @Override
        public FontUIResource getMenuTextFont() {
            return fontSet == null ? super.getMenuTextFont() : fontSet.getMenuFont();
        }

        @Override
        public FontUIResource getWindowTitleFont() {
            return fontSet == null ? super.getWindowTitleFont() : fontSet.getWindowTitleFont();
        }

        @Override
        public FontUIResource getSubTextFont() {
            return fontSet == null ? super.getSubTextFont() : fontSet.getSmallFont();
        }
    }
}
