// Stand-in for the laf-widget library of the Substance look and feel (org.jvnet.lafwidget), which no package registry serves.
package org.jvnet.lafwidget.tabbed;

import javax.swing.JTabbedPane;

/**
 * Says which tabs of a tabbed pane show a preview (set as the client property
 * "lafwidgets.tabbedpanePreviewPainter" of the pane).
 */
public abstract class TabPreviewPainter {

    /**
     * @param tabPane a tabbed pane
     * @param tabIndex one of its tabs
     * @return whether the tab shows a preview window when hovered
     */
    public abstract boolean hasPreviewWindow(JTabbedPane tabPane, int tabIndex);

    /**
     * @param tabPane a tabbed pane
     * @return whether the pane offers a dialog with an overview of all its tabs
     */
    public abstract boolean hasOverviewDialog(JTabbedPane tabPane);
}
