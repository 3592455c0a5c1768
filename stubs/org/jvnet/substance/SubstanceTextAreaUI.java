// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;

import org.jvnet.substance.utils.SubstanceCoreUtilities;

/**
 * UI of text areas.
 */
public class SubstanceTextAreaUI extends BasicTextAreaUI {

    /**
     * @param component the text area this UI is for
     */
    public SubstanceTextAreaUI(JComponent component) {
    }

    public static ComponentUI createUI(JComponent component) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(component);
        return new SubstanceTextAreaUI(component);
    }
}
