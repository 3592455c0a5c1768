/*
 * Shows a dialog with one tab for each project or situation print item, where the user reviews and
 * edits the graphics print shots of each. Construction first purges the print shots that the
 * manager reports as invalid, then builds the tabs and shows itself. The OK button and the window
 * close both run okAction. It commits pending panel edits, rebuilds each print item's pages from
 * its current graphics print shots, and refreshes the print wizard before disposing.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.print.page.GraphicsPage;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.task.PrintingPreparationTask;

public class GraphicsConfigurationDialog extends LoggedDialog {

	
	private final PrintItem<?>[] printItems;
	private final GUIFactory.PJTabbedPane tabbedPane;
	private final Sequence<PrintItemTab> printItemTabs;


	public GraphicsConfigurationDialog(final PrintItem<?>[] printItems) {
		// The owner is the print wizard, or null when the current wizard window is not a
		// PrintWizard.
		super(getSpecificallyPrintWizard(), Resource.getLabel("configuration_impression_graphiques"), true);
		this.printItems = printItems;

		// Invalid shots are dropped before any tab lists them.
		for (PrintShot printShot : MainFrame.getMainFrame().getPrintShotManager().getPrintShots()) {
			if (!printShot.isValid()) {
				MainFrame.getMainFrame().getPrintShotManager().remove(printShot);
			}
		}
			
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);
		

		List2<PrintItemTab> list = new SmartList<PrintItemTab>();
		tabbedPane = new GUIFactory.PJTabbedPane();
		// Only Project and Situation printables get a tab, but items of other types still receive
		// pages in okAction.
		for (PrintItem<?> printItem : printItems) {
			if (printItem.getPrintable() instanceof Project) {
				PrintItemTab printItemTab = new PrintItemTab(this, printItem);
				tabbedPane.addTab(Resource.getLabel("projet"), Image.getIcon("project_icon.png"), printItemTab);
				list.add(printItemTab);
			} else if (printItem.getPrintable() instanceof Situation) {
				PrintItemTab printItemTab = new PrintItemTab(this, printItem);
				// The label template's %s1 and %s2 placeholders take the stage name and the
				// situation name.
				tabbedPane.addTab(Resource.getLabel("nom_phase_et_nom_situation", new String[] {
						"%s1", ((Situation) printItem.getPrintable()).getStage().getName(), "%s2", ((Situation) printItem.getPrintable()).getName() }),
						Image.getIcon("situation_icon.png"), printItemTab);
				list.add(printItemTab);
			}
		}
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		this.printItemTabs = list;

		JPanel buttonPanel = new JPanel();
		final JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		buttonPanel.add(okButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		setSize(new Dimension(1100, 700));
		setLocationRelativeTo(PrintWizard.getPrintWizard());
		setResizable(false);
		// Closing the window is routed to okAction, so pending edits are kept and pages are
		// rebuilt instead of the window simply closing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()  {
			public void windowClosing(WindowEvent e) {
				okAction();
			}
		});

		// The dialog is shown only after every tab, button and listener is in place.
		setVisible(true);
	}
	
	private static PrintWizard getSpecificallyPrintWizard() {
		Window window = PrintWizard.getPrintWizard();
		if (window instanceof PrintWizard) {
			return (PrintWizard) window;
		}
		return null;
	}

	private void okAction() {
		// Each tab's open configuration panel is validated first, so its pending edits reach the
		// print shots before pages are built from them.
		for (Component c : tabbedPane.getComponents()) {
			if (c instanceof PrintItemTab) {
				PrintItemTab tab = (PrintItemTab) c;
				if (tab.getLastConfigurationPanel() != null) {
					tab.getLastConfigurationPanel().ensureValidationIsMade();
				}
			}
		}

		for (PrintItem<?> printItem : printItems) {
			// One GraphicsPage is made per print shot, in the order returned, so an item with no
			// shots gets an empty page array.
			GraphicsPrintShot[] printShots = PrintingPreparationTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable());
			GraphicsPage[] pages = new GraphicsPage[printShots.length];
			for (int i = 0; i < pages.length; i++) {
				pages[i] = new GraphicsPage(printShots[i]);
			}
			printItem.setPagesSpecial(pages);
		}

		// The wizard refresh is skipped when the current wizard window is not a PrintWizard.
		Window window = PrintWizard.getPrintWizard();
		if (window instanceof PrintWizard) {
			((PrintWizard) window).updatePages();
			((PrintWizard) window).resizeAndRefresh();
			((PrintWizard) window).updatePrintWizard();
		}

		// Disposal comes last, after the wizard already has its new pages.
		dispose();
	}
	
	public Sequence<PrintItemTab> getPrintItemTabs() {
		return printItemTabs.cloneSequence();
	}
	
	private static JLabel createLabel(final String text, final Dimension dimensions) {
		final JLabel label = new JLabel(text);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMinimumSize(dimensions);
		label.setPreferredSize(dimensions);
		return label;
	}
	
	private static JPanel createBorderedPanel(JComponent c1, JComponent c2) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel.add(c1, BorderLayout.WEST);
		panel.add(c2, BorderLayout.CENTER);
		return panel;
	}
	
	private static JPanel createPanel(JComponent c) {
		JPanel panel = new JPanel();
		panel.add(c);
		return panel;
	}

}
