/*
 * Lists the project's walls on the left of a split pane and, on the right, shows add, duplicate,
 * delete and delete-all buttons above a card layout that holds a WallFieldPanel for the selected
 * wall, or a message card when no wall is selected. Selecting a wall switches the card, selects
 * that wall in the graphical panel and activates the complete selection tool. Adding, duplicating
 * and deleting run undoable edits registered with the main frame's undo manager, followed by a
 * full updateAll. update() rebuilds the list model from the project, keeps the selected index
 * within range and refreshes every field panel. Cards are keyed by the string form of each wall's
 * hashCode and created on first display.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardWall;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.undo.WallAdditionEdit;
import evrilio.talren.gui.undo.WallDeletionEdit;

public class WallTabPanel extends JPanel {
	
	// The property panel containing this wall tab panel.
	private final WallPropertyPanel wallPropertyPanel;
	
	// The wall JList.
	private final JList<Wall> wallList;
	
	// The scroll pane for the wall list.
	private final JScrollPane wallListScrollPane;
	
	// The add wall button.
	private final JButton addWallButton;

	// The duplicate wall button.
	private final JButton duplicateWallButton;

	// The delete wall button.
	private final JButton deleteWallButton;

	// The delete all walls button.
	private final JButton deleteAllWallsButton;

	// The card layout panel.
	private final JPanel cardLayoutPanel;
	
	// The card layout.
	private final SmartCardLayout cardLayout;

	/**
	 * Card name for the message shown when no wall is selected or the project has no walls.
	 */
	private static final String EMPTY = "empty";
	
	//==========================================================================

	public WallTabPanel(WallPropertyPanel wallPropertyPanel) {
		
		// Starts with no layout manager; a one-cell GridLayout is set once the split pane is
		// built.
		super(null);
		
		this.wallPropertyPanel = wallPropertyPanel;

		Sequence<Wall> walls = ProjectUtils.getProject().getWalls();

		wallList = new JList<>(new WallListModel(this));
		wallList.setToolTipText(Resource.getLabel("liste_des_murs_du_projet"));
		wallList.setCellRenderer(new WallListRenderer(wallList.getCellRenderer(), this));
		wallList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		if (!walls.isEmpty()) {
			// This runs before the selection listener is attached, so the listener does not fire;
			// the configureLayoutForWall call further down sets the first card instead.
			wallList.setSelectedIndex(0);
		}

		wallListScrollPane = new JScrollPane(wallList);
		wallListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		wallListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		wallListScrollPane.setPreferredSize(new Dimension(120, 80));
		wallListScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));
		
		// A null selection, for example after the list is emptied, shows the message card and
		// clears the graphical selection.
		wallList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				
				Wall wall = wallList.getSelectedValue();
				
				if (wall != null) {
					configureLayoutForWall(wall);

					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(wall);
					MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
				} else {
					configureLayoutForWall(null);

					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
				}
			}
		});
		
		JPanel wallButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		
		addWallButton = 
			GUIFactory.createButton(
				Image.getIcon("add_icon.png"), 
				Resource.getLabel("ajouter_mur_tip")
			);
		
		duplicateWallButton = 
			GUIFactory.createButton(
				Image.getIcon("duplicate_icon.png"), 
				Resource.getLabel("dupliquer_mur_tip")
			);
		
		deleteWallButton = 
			GUIFactory.createButton(
				Image.getIcon("delete_trash_icon.png"), 
				Resource.getLabel("supprimer_mur_tip")
			);
		
		deleteAllWallsButton = 
			GUIFactory.createButton(
				Image.getIcon("delete_trashes_icon.png"), 
				Resource.getLabel("supprimer_tous_murs_tip")
			);
		
		wallButtonsPanel.add(addWallButton);
		wallButtonsPanel.add(duplicateWallButton);
		wallButtonsPanel.add(deleteWallButton);
		wallButtonsPanel.add(deleteAllWallsButton);
		
		addWallButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		duplicateWallButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		deleteWallButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		deleteAllWallsButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

		cardLayout = new SmartCardLayout();
		cardLayoutPanel = new JPanel(cardLayout);
		// Must come after the buttons and the card panel exist, because it enables and disables
		// the buttons and adds cards.
		configureLayoutForWall(wallList.getSelectedValue());
		
		JPanel wallButtonPanel = new JPanel(new BorderLayout());
		JPanel wallsPanel = new JPanel(new BorderLayout(1, 5));
		wallsPanel.add(wallButtonPanel, BorderLayout.NORTH);
		wallButtonPanel.add(wallButtonsPanel, BorderLayout.EAST);
		wallsPanel.add(cardLayoutPanel, BorderLayout.CENTER);
		
		JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(wallsPanel, 20, 30);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, wallListScrollPane, scrollPane);
		splitPane.setOpaque(false);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(80);

		setLayout(new GridLayout(1, 1));
		add(splitPane);
		
		addWallButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The new wall gets the next generated name and the reference point that
				// PropertyPanelUtils offers for new objects; the result of the edit's doo() is
				// what the undo manager records.
				Wall wall = new StandardWall(ProjectUtils.getProject(), WallUtils.generateNextWallName());
				wall.setReferencePoint(PropertyPanelUtils.getSmartPointForNewObjects());
				
				MainFrame.getMainFrame().getUndoManager().addEdit(new WallAdditionEdit(wall).doo());

				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);

				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(wall);
				MainFrame.getMainFrame().updateAll();
			
				// Passing true scrolls the list to the new wall; if the selection changes, the
				// listener above shows its card.
				wallList.setSelectedValue(wall, true);
			}
		});
		
		duplicateWallButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A selected wall is expected here; configureLayoutForWall disables this button
				// whenever no wall is selected.
				Wall wall = wallList.getSelectedValue();
				Wall copy = wall.cloneWall();
				copy.setName(WallUtils.generateNextWallName());
				// The copy is offset by one unit in X so it does not sit exactly on the original;
				// a wall at X = 3 gets a copy at X = 4.
				copy.setReferencePointX(wall.getReferencePointX() + 1);
				
				MainFrame.getMainFrame().getUndoManager().addEdit(new WallAdditionEdit(copy).doo());

				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);

				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
				MainFrame.getMainFrame().updateAll();
			
				wallList.setSelectedValue(copy, true);
			}
		});
		
		deleteWallButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Like the duplicate button, this is only enabled while a wall is selected.
				Wall wall = wallList.getSelectedValue();
				
				MainFrame.getMainFrame().getUndoManager().addEdit(new WallDeletionEdit(wall).doo());
				
				wallListScrollPane.revalidate();
				MainFrame.getMainFrame().updateAll();
			}
		});
		
		deleteAllWallsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int rep = JOptionPane.showConfirmDialog(
						deleteAllWallsButton, 
						Resource.getLabel("voulez_vous_supprimer_tous_murs"),
						Resource.getLabel("supprimer_tous_titre"), 
						JOptionPane.YES_NO_OPTION);
				
				// Any answer other than Yes, including closing the dialog, leaves the walls
				// untouched.
				if (rep != JOptionPane.YES_OPTION) return;
				
				// One deletion edit is recorded per wall, so each removed wall is a separate entry
				// in the undo manager.
				for (Wall wall : ProjectUtils.getProject().getWalls()) 
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new WallDeletionEdit(wall).doo());
				
				wallListScrollPane.revalidate();
				MainFrame.getMainFrame().updateAll();
			}
		});
	}

	//==========================================================================

	public JList<Wall> getWallList() {
		return wallList;
	}

	//==========================================================================
	
	/**
	 * Configures the properties panel for the given wall.
	 * 
	 * @param wall The wall the property panel has to be configured for.
	 */
	private void configureLayoutForWall(Wall wall) {
		
		// The message card is used when nothing is selected or the project has no walls at all.
		if (
			(wall == null) || ProjectUtils.getProject().getWalls().isEmpty()
		) {
			JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
			empty.add(new JLabel(Resource.getLabel("veuillez_creer_un_mur")));
			cardLayoutPanel.add(empty, EMPTY);
			cardLayout.show(cardLayoutPanel, EMPTY);
			deleteWallButton.setEnabled(false);
			deleteAllWallsButton.setEnabled(false);
			duplicateWallButton.setEnabled(false);
			// The list is disabled only when the project has no walls; with walls present but none
			// selected it stays usable.
			wallList.setEnabled(!ProjectUtils.getProject().getWalls().isEmpty());
			wallList.setToolTipText(null);
		} else {
			// Each wall's field panel is built once, on first display, and reused afterwards under
			// the same key.
			if (!cardLayout.containsCard(wall.hashCode() + "")) {
				cardLayoutPanel.add(new WallFieldPanel(wall), wall.hashCode() + "");
			}
			cardLayout.show(cardLayoutPanel, wall.hashCode() + "");
			deleteWallButton.setEnabled(true);
			deleteAllWallsButton.setEnabled(true);
			duplicateWallButton.setEnabled(true);
			wallList.setEnabled(true);
			wallList.setToolTipText(wall.getName());
		}
		
		// Adding a wall is always possible, and all four buttons stay visible in both branches.
		addWallButton.setEnabled(true);
		addWallButton.setVisible(true);
		deleteWallButton.setVisible(true);
		deleteAllWallsButton.setVisible(true);
		duplicateWallButton.setVisible(true);
	}
	
	//==========================================================================
	
	/**
	 * Resets the content of the wall field panels. This consists on calling the
	 * update() method for each wall field panel of the main panel.
	 */
	public void update() {
		
		int newSelectedIndex;
		
		Sequence<Wall> walls = ProjectUtils.getProject().getWalls();
		// With no walls left, every card is dropped, including field panels of deleted walls.
		if (walls.isEmpty()) cardLayoutPanel.removeAll();		
		
		// The index is computed before the model is replaced, because setModel clears the JList
		// selection. Example: index 4 with 3 walls becomes 2; with no selection (-1) it stays -1,
		// which leads below to index 0 or to an empty selection.
		newSelectedIndex = Math.min(wallList.getSelectedIndex(), walls.size() - 1);
		
		// A new model makes the list reflect the project's current walls.
		wallList.setModel(new WallListModel(this));
		
		wallList.revalidate();
		wallListScrollPane.revalidate();
		
		if (newSelectedIndex >= 0) {
			wallList.setSelectedIndex(newSelectedIndex);
		}
		else if (walls.isEmpty()) {
			wallList.clearSelection();
		}
		else {
			wallList.setSelectedIndex(0);
		}
		
		// Called directly so the card and button states match the selection, whether or not a
		// selection event fired.
		configureLayoutForWall(wallList.getSelectedValue());
		
		// Every field panel is refreshed, including those whose card is not currently shown.
		for (Component component : cardLayoutPanel.getComponents()) {
			if (component instanceof WallFieldPanel) {
				((WallFieldPanel)component).update();
			}
		}
	}
}
