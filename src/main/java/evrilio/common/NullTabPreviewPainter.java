package evrilio.common;

import javax.swing.JTabbedPane;

import org.jvnet.lafwidget.tabbed.TabPreviewPainter;

/**
 * A {@link TabPreviewPainter} that shows no preview: set on a tabbed pane (client property
 * "lafwidgets.tabbedpanePreviewPainter"), no tab gets a preview window and the pane offers no
 * overview dialog.<br>
 */
public class NullTabPreviewPainter extends TabPreviewPainter {

	@Override
	public boolean hasPreviewWindow(final JTabbedPane tabPane, final int tabIndex) {
		// False for every index, so no tab ever gets a preview window.
		return false;
	}

	@Override
	public boolean hasOverviewDialog(final JTabbedPane tabPane) {
		return false;
	}
}
