/*
 * Shows the XQ activation tree for one situation under a title bar whose back button returns to
 * that situation's property panel. Selecting a row highlights the matching paintable in the
 * graphical panel, and clicking a row's check box area toggles the node and refreshes the main
 * frame. Because the nodes compute their children when the model is built, update() rebuilds the
 * model and expands it again.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

public class XQPropertyPanel extends AbstractPropertyPanel {

	private final Situation situation;
	private final JTree activationTree;

	public XQPropertyPanel(final Situation situation) {
		super();
		this.situation = situation;
		// Title & connection : back to "SituationPropertyPanel"
		final JPanel xqPropertyPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("analyse_xq_titre", "analyse_xq"),
				new UnconditionalPropertyPanelChangeAction(
						new SituationPropertyPanel(situation)));
		final JPanel contentPanel = new JPanel(new BorderLayout());
		xqPropertyPanel.add(contentPanel, BorderLayout.CENTER);
		this.activationTree = new JTree(new XQActivationModel(situation));
		this.activationTree.setCellRenderer(new XQActivationRenderer());
		this.activationTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// getRowCount() is read again on each pass, so rows revealed by expanding an earlier row
		// are also expanded; a visible root at row 0 shows its children at rows 1 onward, and the
		// same loop reaches them.
		for (int i = 0; i < this.activationTree.getRowCount(); ++i)
			this.activationTree.expandRow(i);
		this.activationTree.getSelectionModel()
				.addTreeSelectionListener(new TreeSelectionListener() {

					@Override
					public void valueChanged(final TreeSelectionEvent e1) {
						final TreePath selectionPath = XQPropertyPanel.this.activationTree
								.getSelectionPath();
						if (selectionPath != null) {
							final AbstractXQActivationNode node = (AbstractXQActivationNode) selectionPath
									.getLastPathComponent();
							// Only leaf nodes can carry a paintable object. A leaf whose object is
							// not Paintable leaves the graphical selection as it is, while a
							// parent node clears it.
							if (node instanceof AbstractXQLeafActivationNode) {
								final ActivablePrototype object = node.getActivable();
								if (//
								object instanceof Paintable)
									MainFrame.getMainFrame().getGraphicalPanel()
											.setSelectedPaintable(
													(Paintable) object);
							} else
								MainFrame.getMainFrame().getGraphicalPanel()
										.setSelectedPaintable(null);
							MainFrame.getMainFrame().getMenuPanel().update(
									false);
						}
					}
				});
		this.activationTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e1) {
				if (e1.getClickCount() == 1 && SwingUtilities
						.isLeftMouseButton(e1)) {
					final int row = XQPropertyPanel.this.activationTree
							.getRowForLocation(e1.getX(), e1.getY());
					// The click toggles only when it falls in the first 24 pixels of the row; for
					// a row starting at x = 40, a click at x = 55 gives 15 and toggles, while a
					// click at x = 70 gives 30 and only selects the row.
					if (row > -1 &&
					// x < checkbox width
							e1.getX() - XQPropertyPanel.this.activationTree
									.getRowBounds(row).x < 24) {
						((AbstractXQActivationNode) XQPropertyPanel.this.activationTree
								.getPathForRow(row).getLastPathComponent())
										.iterateState();
						MainFrame.getMainFrame().updateAll();
					}
				}
			}

		});
		contentPanel.add(this.activationTree, BorderLayout.CENTER);
		final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(
				xqPropertyPanel, 20, 30);
		scrollPane.getHorizontalScrollBar()
				.setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar()
				.setPreferredSize(new Dimension(15, 15));
		scrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_situation")));
		this.add(scrollPane);
	}

	@Override
	public boolean isCorrect() {
		return true;
	}

	@Override
	public void update() {
		this.activationTree.setModel(new XQActivationModel(this.situation));
		// The new model is expanded by the same loop. The scroll pane is then revalidated through
		// a cast that assumes it is the tree's fourth ancestor, so changing the nesting built in
		// the constructor breaks it.
		for (int i = 0; i < this.activationTree.getRowCount(); ++i)
			this.activationTree.expandRow(i);
		((JScrollPane) this.activationTree.getParent().getParent().getParent()
				.getParent()).revalidate();
	}
}
