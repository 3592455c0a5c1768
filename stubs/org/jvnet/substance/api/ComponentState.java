// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.api;

/**
 * The state of a component, which picks the colour scheme of a {@link SubstanceColorSchemeBundle}.
 */
public enum ComponentState {

    /** Enabled and not selected. */
    DEFAULT,

    /** Enabled and selected (or active). */
    SELECTED,

    /** Disabled. */
    DISABLED
}
