// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.utils;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Helpers of the look and feel.
 */
public final class SubstanceCoreUtilities {

    private SubstanceCoreUtilities() {
    }

    /**
     * Reports on the error stream a component whose UI is being created outside the event
     * dispatch thread, where Swing components must be created.
     *
     * @param component the component
     */
    public static void testComponentCreationThreadingViolation(JComponent component) {
        // Only prints here; Substance 5 throws UiThreadingViolationException instead.
        if (!SwingUtilities.isEventDispatchThread()) {
            System.err.println("UI delegate of " + component.getClass().getName()
                    + " created outside the event dispatch thread (" + Thread.currentThread().getName() + ")");
        }
    }
}
