// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.painter.decoration;

/**
 * The areas of a window that a skin may colour apart.
 */
public enum DecorationAreaType {
    NONE, GENERAL, PRIMARY_TITLE_PANE, SECONDARY_TITLE_PANE, HEADER, FOOTER, TOOLBAR
}
