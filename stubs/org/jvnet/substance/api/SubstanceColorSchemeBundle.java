// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.api;

/**
 * The colour schemes of one decoration area: one for the active (selected) state, one for the
 * default state and one for the disabled state.
 */
public class SubstanceColorSchemeBundle {

    private final SubstanceColorScheme activeColorScheme;

    private final SubstanceColorScheme defaultColorScheme;

    private final SubstanceColorScheme disabledColorScheme;

    public SubstanceColorSchemeBundle(SubstanceColorScheme activeColorScheme, SubstanceColorScheme defaultColorScheme,
            SubstanceColorScheme disabledColorScheme) {
        this.activeColorScheme = activeColorScheme;
        this.defaultColorScheme = defaultColorScheme;
        this.disabledColorScheme = disabledColorScheme;
    }

    /**
     * @param state a component state
     * @return the scheme of that state
     */
    public SubstanceColorScheme getColorScheme(ComponentState state) {
        switch (state) {
        case SELECTED:
            return activeColorScheme;
        case DISABLED:
            return disabledColorScheme;
        default:
            return defaultColorScheme;
        }
    }
}
