// Stand-in for the laf-widget library of the Substance look and feel (org.jvnet.lafwidget), which no package registry serves.
package org.jvnet.lafwidget;

/**
 * A widget that a look and feel adds to a component (a tab preview, a menu search...).
 */
public interface LafWidget {

    /** Installs the widget on its component. */
    void installUI();

    /** Removes the widget from its component. */
    void uninstallUI();
}
