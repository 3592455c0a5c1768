/*
 * Shows the project's compiled reinforcements in a single-selection list and lets the user move
 * them between groups through a popup menu opened by clicking a row. Each menu action adds one
 * undoable ReinforcementGroupChangeEdit per reinforcement it changes, applied at once through
 * doo(), then refreshes the whole main frame with updateAll. The list holds an array snapshot of
 * the project, so update must be called after project changes to reload it and keep a usable
 * selection.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyReinforcementGroup;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.ReinforcementGroup;
import evrilio.talren.business.StandardReinforcementGroup;
import evrilio.talren.business.VirtualReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ReinforcementGroupChangeEdit;

/**
 * Panneau d'onglet pour les groupes de renforcements du projet.
 */
public class ReinforcementGroupTabPanel extends JPanel {
	/** Propriétaire. */
	private final ReinforcementPropertyPanel reinforcementPropertyPanel;

	/** Liste de renforcements du projet. */
	private final JList<CompiledReinforcement> compiledReinforcementList;

	/**
	 * Kept as a field so update can revalidate it after the list data is replaced.
	 */
	private final JScrollPane compiledReinforcementListScrollPane;

	public ReinforcementGroupTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
		// Starts with no layout manager; the GridLayout is set at the end of the constructor, once
		// the scroll pane is built.
		super(null);
		this.reinforcementPropertyPanel = reinforcementPropertyPanel;

		// The list receives a copy as an array, so later project changes are not seen until update
		// reloads it.
		final Sequence<CompiledReinforcement> compiledReinforcements = ProjectUtils.getProject().getCompiledReinforcements();
		compiledReinforcementList = new JList<>(compiledReinforcements
				.stream()
				.toArray(CompiledReinforcement[]::new));
		compiledReinforcementList.setToolTipText(Resource.getLabel("liste_des_renforcements_du_projet"));
		compiledReinforcementList.setCellRenderer(new CompiledReinforcementListRenderer(compiledReinforcementList.getCellRenderer(), this));
		compiledReinforcementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		compiledReinforcementListScrollPane = new JScrollPane(compiledReinforcementList);
		compiledReinforcementListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		compiledReinforcementListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		compiledReinforcementListScrollPane.setPreferredSize(new Dimension(300, 200));
		// Outer empty border of 30 pixels on each side with a gray line inside, so the list sits
		// inset in the tab.
		compiledReinforcementListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30), BorderFactory.createLineBorder(Color.GRAY)));
		compiledReinforcementList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// locationToIndex returns the nearest row, even for a click in the empty space
				// below the last row, and -1 when the list is empty.
				final int index = compiledReinforcementList.locationToIndex(e.getPoint());
				try {
					// Rejects clicks outside the row's bounds; for index -1 getCellBounds gives no
					// rectangle, and the resulting exception is caught below so the click is
					// ignored.
					if (!compiledReinforcementList.getCellBounds(index, index).contains(e.getPoint())) {
						return;
					}
				} catch (final Exception ex) {
					return;
				}
				// Selects the clicked row first so the menu always acts on the row under the
				// pointer.
				compiledReinforcementList.setSelectedIndex(index);
				final CompiledReinforcement selectedCompiledReinforcement = compiledReinforcementList.getSelectedValue();
				if (selectedCompiledReinforcement != null) {
					final JPopupMenu popupMenu = new JPopupMenu();
					// Candidate groups are gathered from the groups of the project's
					// reinforcements, with duplicates removed, so a group that no reinforcement
					// uses is not offered.
					ProjectUtils.getProject()
							.getReinforcements()
							.stream()
							.map(Reinforcement::getGroups)
							.flatMap(Sequence::stream)
							.distinct()
							.forEach(reinforcementGroup -> {
						final JMenuItem groupMenuItem = new JMenuItem(Resource.getLabel("placer_groupe_g", "%g", reinforcementGroup.getName()));
						groupMenuItem.addActionListener(event -> {
							MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementGroupChangeEdit(selectedCompiledReinforcement, reinforcementGroup).doo());
							MainFrame.getMainFrame().updateAll();
						});
						// Moving to the group the reinforcement already belongs to is disabled;
						// groups are compared by identity.
						groupMenuItem.setEnabled(selectedCompiledReinforcement.getGroup() != reinforcementGroup);
						popupMenu.add(groupMenuItem);
						// Virtual reinforcements also get a family-wide variant that moves every
						// member of their family.
						if (selectedCompiledReinforcement instanceof VirtualReinforcement) {
							final ReinforcementFamily<?, ?> family = ((VirtualReinforcement) selectedCompiledReinforcement).getFamily();
							final JMenuItem groupMenuItem2 = new JMenuItem(Resource.getLabel("placer_groupe_g_toute_famille_f", "%g", reinforcementGroup.getName(), "%f", family.getName()));
							groupMenuItem2.addActionListener(event -> {
								for (final CompiledReinforcement reinforcement : family) {
									// Members already in the target group are skipped, so no empty
									// edit is recorded; each other member gets its own undo entry.
									if (reinforcement.getGroup() != reinforcementGroup) {
										MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementGroupChangeEdit(reinforcement, reinforcementGroup).doo());
									}
								}
								MainFrame.getMainFrame().updateAll();
							});
							// Enabled from the selected reinforcement's group only, even if other
							// family members sit in other groups.
							groupMenuItem2.setEnabled(selectedCompiledReinforcement.getGroup() != reinforcementGroup);
							popupMenu.add(groupMenuItem2);
						}
					});
					final JMenuItem createGroupMenuItem = new JMenuItem(Resource.getLabel("placer_nouveau_groupe_"));
					createGroupMenuItem.addActionListener(event -> {
						final String response = JOptionPane.showInputDialog(compiledReinforcementList, Resource.getLabel("quel_nom_nouveau_groupe_"));
						// showInputDialog returns null when the user cancels, in which case no
						// group is created.
						if (response != null) {
							final ReinforcementGroup reinforcementGroup = new StandardReinforcementGroup(ProjectUtils.getProject(), response);
							MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementGroupChangeEdit(selectedCompiledReinforcement, reinforcementGroup).doo());
							MainFrame.getMainFrame().updateAll();
						}
					});
					popupMenu.add(createGroupMenuItem);
					if (selectedCompiledReinforcement instanceof VirtualReinforcement) {
						final ReinforcementFamily<?, ?> family = ((VirtualReinforcement) selectedCompiledReinforcement).getFamily();
						final JMenuItem createGroupMenuItem2 = new JMenuItem(Resource.getLabel("placer_nouveau_groupe_toute_famille_f_", "%f", family.getName()));
						createGroupMenuItem2.addActionListener(event -> {
							final String response = JOptionPane.showInputDialog(compiledReinforcementList, Resource.getLabel("quel_nom_nouveau_groupe_"));
							if (response != null) {
								final ReinforcementGroup reinforcementGroup = new StandardReinforcementGroup(ProjectUtils.getProject(), response);
								// No group check is needed here because the group was just
								// created, so every family member is moved into it.
								for (final CompiledReinforcement reinforcement : family) {
									MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementGroupChangeEdit(reinforcement, reinforcementGroup).doo());
								}
								MainFrame.getMainFrame().updateAll();
							}
						});
						popupMenu.add(createGroupMenuItem2);
					}
					// When the reinforcement has no group, an en dash stands in for the group name
					// in the label.
					final JMenuItem ungroupMenuItem = new JMenuItem(Resource.getLabel("sortir_groupe_g", "%g", selectedCompiledReinforcement.getGroup() == null ? "\u2013" : selectedCompiledReinforcement.getGroup().getName()));
					ungroupMenuItem.addActionListener(event -> {
						MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementGroupChangeEdit(selectedCompiledReinforcement, null).doo());
						MainFrame.getMainFrame().updateAll();
					});
					ungroupMenuItem.setEnabled(selectedCompiledReinforcement.getGroup() != null);
					popupMenu.add(ungroupMenuItem);
					if (selectedCompiledReinforcement instanceof VirtualReinforcement) {
						final ReinforcementFamily<?, ?> family = ((VirtualReinforcement) selectedCompiledReinforcement).getFamily();
						final JMenuItem ungroupMenuItem2 = new JMenuItem(Resource.getLabel("sortir_groupe_g_toute_famille_f", "%g", selectedCompiledReinforcement.getGroup() == null ? "\u2013" : selectedCompiledReinforcement.getGroup().getName(), "%f", family.getName()));
						ungroupMenuItem2.addActionListener(event -> {
							// The group is read when the item is chosen, and only family members
							// in that same group instance are taken out of it; members in other
							// groups stay where they are.
							final ReadOnlyReinforcementGroup reinforcementGroup = selectedCompiledReinforcement.getGroup();
							for (final CompiledReinforcement reinforcement : family) {
								if (reinforcement.getGroup() == reinforcementGroup) {
									MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementGroupChangeEdit(reinforcement, null).doo());
								}
							}
							MainFrame.getMainFrame().updateAll();
						});
						ungroupMenuItem2.setEnabled(selectedCompiledReinforcement.getGroup() != null);
						popupMenu.add(ungroupMenuItem2);
					}
					// The popup opens at the click point, in the list's coordinates.
					popupMenu.show(compiledReinforcementList, e.getX(), e.getY());
				}
			}
		});

		// Menu.
		final JPanel buttonPanel = new JPanel();

		// The empty button panel takes the top of the layout and the list fills the centre.
		final JPanel compiledReinforcementPanel = new JPanel(new BorderLayout(1, 5));
		compiledReinforcementPanel.add(buttonPanel, BorderLayout.NORTH);
		compiledReinforcementPanel.add(compiledReinforcementListScrollPane, BorderLayout.CENTER);

		final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(compiledReinforcementPanel, 20, 30);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		setLayout(new GridLayout(1, 1));
		add(scrollPane);
	}

	public void update() {
		final Sequence<CompiledReinforcement> compiledReinforcements = ProjectUtils.getProject().getCompiledReinforcements();
		// Clamps the old selection to the new size; for example, with row 5 selected and 3 rows
		// left, row 2 is selected, and with no selection the index stays -1.
		final int newSelectedIndex = Math.min(compiledReinforcementList.getSelectedIndex(), compiledReinforcements.size() - 1);
		compiledReinforcementList.setListData(compiledReinforcements.stream().toArray(CompiledReinforcement[]::new));
		compiledReinforcementList.revalidate();
		compiledReinforcementListScrollPane.revalidate();
		// With a valid index the row is reselected; an empty list clears the selection; otherwise,
		// meaning there was no prior selection, the first row is selected.
		if (newSelectedIndex >= 0) {
			compiledReinforcementList.setSelectedIndex(newSelectedIndex);
		} else if (compiledReinforcements.isEmpty()) {
			compiledReinforcementList.clearSelection();
		} else {
			compiledReinforcementList.setSelectedIndex(0);
		}
	}
}
