package evrilio.talren.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.api.ComponentState;
import org.jvnet.substance.api.SubstanceColorScheme;
import org.jvnet.substance.api.SubstanceColorSchemeBundle;
import org.jvnet.substance.api.SubstanceSkin;
import org.jvnet.substance.colorscheme.BaseColorScheme;
import org.jvnet.substance.colorscheme.HueShiftColorScheme;
import org.jvnet.substance.colorscheme.LightAquaColorScheme;
import org.jvnet.substance.colorscheme.LightGrayColorScheme;
import org.jvnet.substance.colorscheme.TintColorScheme;
import org.jvnet.substance.painter.border.FlatBorderPainter;
import org.jvnet.substance.painter.decoration.DecorationAreaType;
import org.jvnet.substance.painter.decoration.FlatDecorationPainter;
import org.jvnet.substance.painter.gradient.FlatGradientPainter;
import org.jvnet.substance.painter.highlight.ClassicHighlightPainter;
import org.jvnet.substance.shaper.ClassicButtonShaper;
import org.jvnet.substance.utils.scroll.SubstanceScrollButton;

/**
 * Substance skin for the Talren user interface.
 */
public class TalrenSubstanceSkin extends SubstanceSkin {

  /** The name of the skin. */
  private static final String NAME = "Talren Substance";

  /** A transparent version of color white. */
  public static final Color TRANSPARENT_WHITE = new Color(255, 255, 255, 0);

  /** Light gray. */
  public static final Color LIGHTER_GRAY = new Color(230, 230, 230);

  /** A medium blue color. */
  public static final Color MEDIUM_BLUE = new Color(102, 191, 255);

  /** A soft blue color. */
  public static final Color CLEAR_BLUE = new Color(234, 247, 255);

  /** Not quite white. */
  public static final Color PSEUDO_WHITE = new Color(254, 254, 254);

  /** The color scheme of the scroll bars. */
  private static final SubstanceColorScheme SCROLL_BAR_COLOR_SCHEME = new LightGrayColorScheme() {

    // Returning one gray for every shade makes the scroll bar track and thumb render as a single
    // flat color.
    @Override
    public Color getLightColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getExtraLightColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getUltraLightColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getForegroundColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getUltraDarkColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getDarkColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getMidColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getLineColor() {
      return LIGHTER_GRAY;
    }

  }.named("Talren scroll bar");

  /** The color scheme of the menu items. */
  private static final SubstanceColorScheme MENU_ITEM_COLOR_SCHEME = new LightGrayColorScheme() {

    // Menus are painted white throughout, and only the ultra dark shade keeps a light gray.
    @Override
    public Color getLightColor() {
      return Color.WHITE;
    }

    @Override
    public Color getExtraLightColor() {
      return Color.WHITE;
    }

    @Override
    public Color getUltraLightColor() {
      return Color.WHITE;
    }

    @Override
    public Color getForegroundColor() {
      return Color.WHITE;
    }

    @Override
    public Color getUltraDarkColor() {
      return LIGHTER_GRAY;
    }

    @Override
    public Color getDarkColor() {
      return Color.WHITE;
    }

    @Override
    public Color getMidColor() {
      return Color.WHITE;
    }

    @Override
    public Color getLineColor() {
      return Color.WHITE;
    }

  }.named("Talren menu item");

  /** Initializes the skin. */
  public TalrenSubstanceSkin() {

    // The active scheme keeps the aqua hue shift but pins the dark, mid and line colors to one
    // blue so that highlights read as a single flat color.
    SubstanceColorScheme activeScheme = new HueShiftColorScheme(new LightAquaColorScheme(), 0.029) {

      @Override
      public Color getDarkColor() {
        return MEDIUM_BLUE;
      }

      @Override
      public Color getMidColor() {
        return MEDIUM_BLUE;
      }

      @Override
      public Color getLineColor() {
        return MEDIUM_BLUE;
      }

      @Override
      public Color getUltraLightColor() {
        return PSEUDO_WHITE;
      }

      @Override
      public Color getUltraDarkColor() {
        return Color.GRAY;
      }

    }.named("Talren active");

    // The default scheme is built from fixed colors rather than derived from another scheme, so
    // every shade named here is exactly what is painted.
    SubstanceColorScheme defaultScheme = new BaseColorScheme("Talren", true) {

      @Override
      public Color getForegroundColor() {
        return Color.BLACK;
      }

      @Override
      public Color getUltraLightColor() {
        return Color.WHITE;
      }

      @Override
      public Color getExtraLightColor() {
        return LIGHTER_GRAY;
      }

      @Override
      public Color getLightColor() {
        return Color.LIGHT_GRAY;
      }

      @Override
      public Color getMidColor() {
        return Color.LIGHT_GRAY;
      }

      @Override
      public Color getDarkColor() {
        return Color.WHITE;
      }

      @Override
      public Color getUltraDarkColor() {
        return Color.LIGHT_GRAY;
      }

    }.named("Talren default");

    SubstanceColorScheme disabledScheme = new TintColorScheme(new LightGrayColorScheme(), 0.9)
            .named("Talren disabled");

    // The bundle's three schemes serve, in order, the active, default and disabled states.
    SubstanceColorSchemeBundle colorSchemeBundle = new SubstanceColorSchemeBundle(activeScheme, defaultScheme,
            disabledScheme);

    // Decoration areas NONE and GENERAL use the full bundle, so their components change color with
    // state.
    registerDecorationAreaSchemeBundle(colorSchemeBundle, DecorationAreaType.NONE, DecorationAreaType.GENERAL);

    // Title panes, header, footer and toolbar areas paint with the default scheme only.
    registerAsDecorationArea(defaultScheme, DecorationAreaType.PRIMARY_TITLE_PANE,
            DecorationAreaType.SECONDARY_TITLE_PANE, DecorationAreaType.HEADER, DecorationAreaType.FOOTER,
            DecorationAreaType.TOOLBAR);

    buttonShaper = new ClassicButtonShaper() {

      @Override
      public float getCornerRadius(AbstractButton button, Insets insets) {
        // A zero radius gives buttons square corners, matching the flat painters below.
        return 0;
      }

    };

    // The flat painters draw without gradients or bevels, in keeping with the square button shape.
    gradientPainter = new FlatGradientPainter();

    borderPainter = new FlatBorderPainter();

    highlightBorderPainter = new FlatBorderPainter();

    highlightPainter = new ClassicHighlightPainter();

    decorationPainter = new FlatDecorationPainter();

  }

  /**
   * The name of the skin is returned by this method (<em>not</em> the name of the
   * class).
   * 
   * @return The name of the skin.
   */
  @Override
  public String getDisplayName() {
    return NAME;
  }

  /**
   * The color scheme to use for a given component and component state.
   * 
   * @param comp
   *          The component for which to return the skin color scheme.
   * @param componentState
   *          The component's state.
   * @return A color scheme.
   */
  @Override
  public SubstanceColorScheme getColorScheme(final Component comp, ComponentState componentState) {
    // Determine the color scheme to be used for the given component.
    if (comp instanceof JScrollBar || comp instanceof SubstanceScrollButton) {
      // Scroll bars and their buttons return before the bundle lookup, so their color never
      // depends on the component state.
      return SCROLL_BAR_COLOR_SCHEME;

    } else if (comp instanceof JMenu || comp instanceof JMenuItem || comp instanceof JPopupMenu
            || comp instanceof JPopupMenu.Separator) {
      // Menus, menu items, popups and popup separators likewise ignore the state.
      return MENU_ITEM_COLOR_SCHEME;
    }
    // Start with the skin's defaults:
    SubstanceColorScheme colorScheme = superGetColorScheme(comp, componentState);
    if (comp instanceof AbstractButton) {
      // A tint of 0 keeps the base scheme's colors and serves only as a wrapper in which to
      // override the dark color.
      colorScheme = new TintColorScheme(colorScheme, 0) {

        @Override
        public Color getDarkColor() {
          return CLEAR_BLUE;
        }

      }.named("Talren button");
    }
    return colorScheme;
  }

  /**
   * This is just a convenience method which invokes the super version of this
   * class's {@link #getColorScheme(Component, ComponentState)} method.
   * 
   * @param comp
   *          The component.
   * @param componentState
   *          The component state.
   * @return The color scheme to use.
   */
  public SubstanceColorScheme superGetColorScheme(Component comp, ComponentState componentState) {
    // This exposes the inherited lookup without the component overrides above, so the static
    // helpers can start from the bundle's colors instead of the scroll bar, menu or button
    // schemes.
    return super.getColorScheme(comp, componentState);
  }

  /**
   * Gets the skin currently used.
   * 
   * @return The current skin.
   */
  private static TalrenSubstanceSkin getSkin() {
    // The cast throws ClassCastException if a different Substance skin is current, so the static
    // helpers below require this skin to be installed.
    return (TalrenSubstanceSkin) SubstanceLookAndFeel.getCurrentSkin();
  }

  /**
   * Creates the color scheme to use for the checkbox component. The scheme differs
   * from the skin's default color scheme in that the background is colored.
   * 
   * @param checkBox
   *          The check box component.
   * @return A color scheme.
   */
  public static SubstanceColorScheme getCheckBoxColorScheme(JCheckBox checkBox) {
    // Each call builds a new scheme object around the DEFAULT-state colors.
    return new TintColorScheme(getSkin().superGetColorScheme(checkBox, ComponentState.DEFAULT), 0) {

      @Override
      public Color getMidColor() {
        return CLEAR_BLUE;
      }

      @Override
      public Color getUltraLightColor() {
        return CLEAR_BLUE;
      }

      @Override
      public Color getDarkColor() {
        return CLEAR_BLUE;
      }

    }.named("Talren check box");
  }

  /**
   * Creates the color scheme to use for the checkbox component when selected. The
   * scheme differs from the skin's default color scheme in that the background is
   * colored.
   * 
   * @param checkBox
   *          The check box component.
   * @return A color scheme.
   */
  public static SubstanceColorScheme getSelectedCheckBoxColorScheme(JCheckBox checkBox) {
    // Only the dark color is replaced, so the rest of the selected-state look matches the base
    // scheme.
    return new TintColorScheme(getSkin().superGetColorScheme(checkBox, ComponentState.SELECTED), 0) {

      @Override
      public Color getDarkColor() {
        return CLEAR_BLUE;
      }

    }.named("Talren selected check box");
  }

  /**
   * Creates the color scheme to use for the radio-button component. The scheme
   * differs from the skin's default color scheme in that the background is colored.
   * 
   * @param radioButton
   *          The radio button component.
   * @return A color scheme.
   */
  public static SubstanceColorScheme getRadioButtonColorScheme(JRadioButton radioButton) {
    // The radio button schemes mirror the check box ones with the same overrides.
    return new TintColorScheme(getSkin().superGetColorScheme(radioButton, ComponentState.DEFAULT), 0) {

      @Override
      public Color getMidColor() {
        return CLEAR_BLUE;
      }

      @Override
      public Color getUltraLightColor() {
        return CLEAR_BLUE;
      }

      @Override
      public Color getDarkColor() {
        return CLEAR_BLUE;
      }

    }.named("Talren radio button");
  }

  /**
   * Creates the color scheme to use for the radio-button component when selected.
   * The scheme differs from the skin's default color scheme in that the background
   * is colored.
   * 
   * @param radioButton
   *          The radio button component.
   * @return A color scheme.
   */
  public static SubstanceColorScheme getSelectedRadioButtonColorScheme(JRadioButton radioButton) {
    return new TintColorScheme(getSkin().superGetColorScheme(radioButton, ComponentState.SELECTED), 0) {

      @Override
      public Color getDarkColor() {
        return CLEAR_BLUE;
      }

    }.named("Talren selected radio button");
  }

}
