// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.api;

import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jvnet.substance.painter.border.SubstanceBorderPainter;
import org.jvnet.substance.painter.decoration.DecorationAreaType;
import org.jvnet.substance.painter.decoration.SubstanceDecorationPainter;
import org.jvnet.substance.painter.gradient.SubstanceGradientPainter;
import org.jvnet.substance.painter.highlight.SubstanceHighlightPainter;
import org.jvnet.substance.shaper.SubstanceButtonShaper;

/**
 * A skin: the colour schemes of each decoration area, and the painters and the button shaper.
 * The stand-in look and feel paints with Swing's Metal classes, in the colours of the skin's
 * schemes (see {@link org.jvnet.substance.SubstanceLookAndFeel}).
 */
public abstract class SubstanceSkin {

    /** The colour schemes registered for each decoration area. */
    private final Map<DecorationAreaType, SubstanceColorSchemeBundle> bundles = new EnumMap<>(DecorationAreaType.class);

    protected SubstanceButtonShaper buttonShaper;

    protected SubstanceGradientPainter gradientPainter;

    protected SubstanceBorderPainter borderPainter;

    protected SubstanceBorderPainter highlightBorderPainter;

    protected SubstanceHighlightPainter highlightPainter;

    protected SubstanceDecorationPainter decorationPainter;

    /** @return the name of the skin */
    public abstract String getDisplayName();

    /**
     * Registers the colour schemes of the given decoration areas.
     *
     * @param bundle the schemes
     * @param areaTypes the areas
     */
    protected void registerDecorationAreaSchemeBundle(SubstanceColorSchemeBundle bundle, DecorationAreaType... areaTypes) {
        for (DecorationAreaType areaType : areaTypes) {
            bundles.put(areaType, bundle);
        }
    }

    /**
     * Registers the given areas as decoration areas painted with one scheme in every state.
     *
     * @param scheme the scheme
     * @param areaTypes the areas
     */
    protected void registerAsDecorationArea(SubstanceColorScheme scheme, DecorationAreaType... areaTypes) {
        registerDecorationAreaSchemeBundle(new SubstanceColorSchemeBundle(scheme, scheme, scheme), areaTypes);
    }

    /**
     * The colour scheme of a component in a state: the scheme that the bundle of the component's
     * decoration area gives that state; areas with no bundle of their own use the one of
     * {@link DecorationAreaType#NONE}.
     *
     * @param comp the component
     * @param componentState its state
     * @return the scheme, or null when the skin registered none
     */
    public SubstanceColorScheme getColorScheme(Component comp, ComponentState componentState) {
        SubstanceColorSchemeBundle bundle = bundles.get(getDecorationType(comp));
        if (bundle == null) {
            bundle = bundles.get(DecorationAreaType.NONE);
        }
        return bundle == null ? null : bundle.getColorScheme(componentState);
    }

    /** The decoration area of a component: a tool bar's contents are in the tool bar area. */
    private static DecorationAreaType getDecorationType(Component comp) {
        // Only tool bars are told apart here; Substance also finds the header, footer and other
        // areas recorded on a component or its ancestors.
        if (comp instanceof JToolBar || (comp != null && SwingUtilities.getAncestorOfClass(JToolBar.class, comp) != null)) {
            return DecorationAreaType.TOOLBAR;
        }
        return DecorationAreaType.NONE;
    }
}
