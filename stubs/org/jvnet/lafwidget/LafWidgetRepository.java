// Stand-in for the laf-widget library of the Substance look and feel (org.jvnet.lafwidget), which no package registry serves.
package org.jvnet.lafwidget;

import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;

/**
 * The widgets a look and feel adds to components. The stand-in look and feel adds none.
 */
public final class LafWidgetRepository {

    private static final LafWidgetRepository REPOSITORY = new LafWidgetRepository();

    private LafWidgetRepository() {
    }

    public static LafWidgetRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * @param component a component
     * @return the widgets to install on it: none
     */
    public Set<LafWidget> getMatchingWidgets(JComponent component) {
        // Always empty here, unlike laf-widget, which returns the registered widgets that match
        // the component.
        return Collections.emptySet();
    }
}
