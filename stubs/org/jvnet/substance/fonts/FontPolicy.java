// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.fonts;

import javax.swing.UIDefaults;

/**
 * Chooses the fonts of the look and feel.
 */
public interface FontPolicy {

    /**
     * @param lafName the name of the look and feel being installed
     * @param table its defaults
     * @return the fonts to use
     */
    FontSet getFontSet(String lafName, UIDefaults table);
}
