// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollPaneUI;

import org.jvnet.substance.utils.SubstanceCoreUtilities;

/**
 * UI of scroll panes.
 */
public class SubstanceScrollPaneUI extends MetalScrollPaneUI {

    public static ComponentUI createUI(JComponent component) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(component);
        return new SubstanceScrollPaneUI();
    }
}
