// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.fonts;

import javax.swing.plaf.FontUIResource;

/**
 * The fonts of a look and feel, one per use.
 */
public interface FontSet {

    /** Font of controls (buttons, labels, fields, tables...). */
    FontUIResource getControlFont();

    /** Font of menus. */
    FontUIResource getMenuFont();

    /** Font of titles (borders, tool tips...). */
    FontUIResource getTitleFont();

    /** Font of window titles. */
    FontUIResource getWindowTitleFont();

    /** Small font (accelerators). */
    FontUIResource getSmallFont();

    /** Font of messages (option panes, user text). */
    FontUIResource getMessageFont();
}
