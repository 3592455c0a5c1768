/*
 * Shows the graphics print shots of one print item in a list on the left, with a configuration
 * panel for the selected shot in the center. On each selection change, the listener validates the
 * current panel, then replaces it with one for the new shot. The dialog reads the same
 * lastConfigurationPanel in okAction to commit pending edits. The list is filled once from
 * PrintingPreparationTask, while getPrintShots queries it again on every call.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.task.PrintingPreparationTask;

public class PrintItemTab extends JPanel {


	private final GraphicsConfigurationDialog graphicsConfigurationDialog;
	private final PrintItem<?> printItem;
	private final JList<GraphicsPrintShot> printShotList;
	private final JScrollPane printShotListScrollPane;
	/**
	 * This is the current center panel, which is never null after construction because it starts
	 * as a panel with no shot.
	 */
	private PrintShotConfigurationPanel lastConfigurationPanel;


	public PrintItemTab(final GraphicsConfigurationDialog graphicsConfigurationDialog, final PrintItem<?> printItem) {
		super(new BorderLayout());
		this.graphicsConfigurationDialog = graphicsConfigurationDialog;
		this.printItem = printItem;

		printShotList = new JList<GraphicsPrintShot>(PrintingPreparationTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
		printShotList.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 15));
		printShotList.setCellRenderer(new PrintShotRenderer());
		printShotList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public synchronized void valueChanged(final ListSelectionEvent e) {
				// Events sent while the selection is still changing are ignored, so the panel is
				// rebuilt once per settled selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				if (lastConfigurationPanel != null) {
					// The panel is validated before removal so that edits made to the previous
					// shot are not lost.
					lastConfigurationPanel.ensureValidationIsMade();
					remove(lastConfigurationPanel);
				}

				// getSelectedValue is null when the selection is cleared, which gives the same
				// empty panel as at start-up.
				lastConfigurationPanel = new PrintShotConfigurationPanel(PrintItemTab.this, printShotList.getSelectedValue());
				add(lastConfigurationPanel, BorderLayout.CENTER);
				revalidate();
				repaint();
			}
		});
		printShotListScrollPane = GUIFactory.createWheelFastScrollPane(printShotList, 20, 31);
		printShotListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		printShotListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		printShotListScrollPane.setBorder(null);
		printShotListScrollPane.setMinimumSize(new Dimension(350, 200));
		printShotListScrollPane.setPreferredSize(new Dimension(350, 200));
		add(printShotListScrollPane, BorderLayout.WEST);

		// A placeholder panel for the no-selection state keeps the center filled even when the
		// printable has no shots.
		this.lastConfigurationPanel = new PrintShotConfigurationPanel(this, null);
		add(lastConfigurationPanel, BorderLayout.CENTER);
		
		// With at least one shot, the first is selected so the tab opens on its settings.
		if (printShotList.getModel().getSize() > 0) {
			printShotList.setSelectedIndex(0);
			lastConfigurationPanel = new PrintShotConfigurationPanel(this, printShotList.getSelectedValue());
			add(lastConfigurationPanel, BorderLayout.CENTER);
			revalidate();
			repaint();
		}
	}
	
	public PrintItem<?> getPrintItem() {
		return printItem;
	}
	
	public JList<GraphicsPrintShot> getPrintShotList() {
		return printShotList;
	}

	public JScrollPane getPrintShotListScrollPane() {
		return printShotListScrollPane;
	}

	public Sequence<GraphicsPrintShot> getPrintShots() {
		return new SmartList<GraphicsPrintShot>(PrintingPreparationTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
	}
	
	public GraphicsConfigurationDialog getGraphicsConfigurationDialog() {
		return graphicsConfigurationDialog;
	}
	
	public PrintShotConfigurationPanel getLastConfigurationPanel() {
		return lastConfigurationPanel;
	}
	

	public void update() {
		// Unlike a selection change, this rebuild does not call ensureValidationIsMade on the old
		// panel before replacing it.
		if (lastConfigurationPanel != null) {
			remove(lastConfigurationPanel);
		}

		lastConfigurationPanel = new PrintShotConfigurationPanel(this, printShotList.getSelectedValue());
		add(lastConfigurationPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

}
