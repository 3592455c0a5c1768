// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.utils;

import javax.swing.plaf.basic.BasicSplitPaneDivider;

import org.jvnet.substance.SubstanceSplitPaneUI;

/**
 * The divider of a split pane.
 */
public class SubstanceSplitPaneDivider extends BasicSplitPaneDivider {

    public SubstanceSplitPaneDivider(SubstanceSplitPaneUI ui) {
        super(ui);
    }
}
