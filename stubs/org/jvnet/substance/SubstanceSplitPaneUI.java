// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jvnet.substance.utils.SubstanceCoreUtilities;
import org.jvnet.substance.utils.SubstanceSplitPaneDivider;

/**
 * UI of split panes.
 */
public class SubstanceSplitPaneUI extends BasicSplitPaneUI {

    public static ComponentUI createUI(JComponent component) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(component);
        return new SubstanceSplitPaneUI();
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new SubstanceSplitPaneDivider(this);
    }
}
