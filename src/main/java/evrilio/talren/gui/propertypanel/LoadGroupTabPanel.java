/*
 * Shows the project's compiled loads in a single-selection list and lets the user move loads
 * between load groups through a popup menu that opens when a list cell is clicked. The constructor
 * fills the list from the project, attaches the mouse listener and nests the list's scroll pane
 * inside an outer wheel-scrolling pane. Every menu action records each change as a
 * LoadGroupChangeEdit run through doo() and added to the main frame's undo manager, then calls
 * updateAll on the main frame. update() reloads the list from the project and keeps the old
 * selection index where it still fits.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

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
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.LoadFamily;
import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.StandardLoadGroup;
import evrilio.talren.business.VirtualLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.LoadGroupChangeEdit;

/**
 * Tab showing all load of the project and their group.
 */
public class LoadGroupTabPanel extends AbstractLoadTabPanel {

    /**
     * Load list.
     */
    private final JList<CompiledLoad> compiledLoadList;

    /**
     * Load scrollpane.
     */
    private final JScrollPane compiledLoadListScrollPane;

    /**
     * Constructor with default values.
     * 
     * @param loadPropertyPanel panel which contains this tab
     */
    public LoadGroupTabPanel(final LoadPropertyPanel loadPropertyPanel) {
        super(loadPropertyPanel);

        // creates the load list
        Sequence<CompiledLoad> compiledLoads = ProjectUtils.getProject().getCompiledLoads();
        // The list gets an array snapshot of the compiled loads, so later project changes only
        // show once update() calls setListData again.
        compiledLoadList = new JList<CompiledLoad>(compiledLoads.stream().toArray(CompiledLoad[]::new));
        compiledLoadList.setToolTipText(Resource.getLabel("liste_des_surcharges_du_projet"));
        compiledLoadList.setCellRenderer(new CompiledLoadListRenderer(compiledLoadList.getCellRenderer(), this));
        // The popup acts on getSelectedValue alone, so the list must never hold more than one
        // selected load.
        compiledLoadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // creates the load scrollpane
        compiledLoadListScrollPane = new JScrollPane(compiledLoadList);
        compiledLoadListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        compiledLoadListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        compiledLoadListScrollPane.setPreferredSize(new Dimension(300, 200));
        // A 30-pixel empty margin sits outside a gray line border, which insets the list within
        // the tab.
        compiledLoadListScrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(30, 30, 30, 30), BorderFactory.createLineBorder(Color.GRAY)));

        // creates the load list mouse listener
        compiledLoadList.addMouseListener(new MouseAdapter() {
            // mouseClicked fires for any mouse button, so left and right clicks both select the
            // cell and open the menu. The menu is rebuilt on each click, so its labels and enabled
            // states follow the current groups.
            @Override
            public void mouseClicked(MouseEvent e) {
                // selects the load that is clicked
                int index = compiledLoadList.locationToIndex(e.getPoint());
                // locationToIndex returns the nearest cell even for a click below the last row, so
                // the bounds test drops clicks outside any cell. On an empty list the index is -1,
                // getCellBounds returns null and the resulting exception is caught, which also
                // ends the handler.
                try {
                    if (!compiledLoadList.getCellBounds(index, index).contains(e.getPoint())) {
                        return;
                    }
                } catch (Exception e2) {
                    return;
                }
                compiledLoadList.setSelectedIndex(index);
                CompiledLoad selectedCompiledLoad = compiledLoadList.getSelectedValue();
                // Guards against an empty selection before any menu item captures the load.
                if (selectedCompiledLoad == null) {
                    return;
                }

                // creates popup menu items for each load group
                JPopupMenu popupMenu = new JPopupMenu();
                // Candidate groups come from every project load's groups, flattened and
                // deduplicated with distinct(), so a group is offered once, and only if at least
                // one load uses it.
                ProjectUtils.getProject().getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct()
                        .forEach(loadGroup -> {
                            // menu item to add the load to this group
                            JMenuItem groupMenuItem = new JMenuItem(
                                    Resource.getLabel("placer_groupe_g", new String[] {"%g", loadGroup.getName()}));
                            // The action captures the clicked load and this group at menu-building
                            // time, so it acts on them even if the list changes before the click.
                            groupMenuItem.addActionListener(event -> {
                                MainFrame.getMainFrame().getUndoManager()
                                        .addEdit(new LoadGroupChangeEdit(selectedCompiledLoad, loadGroup).doo());
                                MainFrame.getMainFrame().updateAll();
                            });
                            // Groups are compared by reference, so the item for the group the load
                            // is already in is greyed out.
                            groupMenuItem.setEnabled(selectedCompiledLoad.getGroup() != loadGroup);
                            popupMenu.add(groupMenuItem);

                            // menu item to add the load family to this group
                            if (selectedCompiledLoad instanceof VirtualLoad) {
                                // For a virtual load the family-wide item moves every compiled
                                // member of its family.
                                LoadFamily<?, ?> family = ((VirtualLoad) selectedCompiledLoad).getFamily();
                                JMenuItem groupMenuItem2 = new JMenuItem(Resource.getLabel(
                                        "placer_groupe_g_toute_famille_f",
                                        new String[] {"%g", loadGroup.getName(), "%f", family.getName()}));
                                groupMenuItem2.addActionListener(event -> {
                                    // Members already in the target group are skipped so that no
                                    // empty edits are recorded. Each moved member gets its own
                                    // edit in the undo manager.
                                    for (Iterator<?> iterator = family.iterator(); iterator.hasNext();) {
                                        CompiledLoad load = (CompiledLoad) iterator.next();
                                        if (load.getGroup() != loadGroup) {
                                            MainFrame.getMainFrame().getUndoManager()
                                                    .addEdit(new LoadGroupChangeEdit(load, loadGroup).doo());
                                        }
                                    }
                                    MainFrame.getMainFrame().updateAll();
                                });
                                // The enabled state looks only at the clicked load's group, so
                                // this item is disabled whenever that load is already in the
                                // group, even if other family members are not.
                                groupMenuItem2.setEnabled(selectedCompiledLoad.getGroup() != loadGroup);
                                popupMenu.add(groupMenuItem2);
                            }
                        });

                // menu item to create a new group and add the load to this group
                JMenuItem createGroupMenuItem = new JMenuItem(Resource.getLabel("placer_nouveau_groupe_"));
                createGroupMenuItem.addActionListener(event -> {
                    // A cancelled dialog returns null and nothing changes. Otherwise the typed
                    // text becomes the name of a new StandardLoadGroup and the load is moved into
                    // it.
                    String response = JOptionPane.showInputDialog(compiledLoadList,
                            Resource.getLabel("quel_nom_nouveau_groupe_"));
                    if (response != null) {
                        LoadGroup loadGroup = new StandardLoadGroup(ProjectUtils.getProject(),
                                response);
                        MainFrame.getMainFrame().getUndoManager()
                                .addEdit(new LoadGroupChangeEdit(selectedCompiledLoad, loadGroup).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                });
                popupMenu.add(createGroupMenuItem);

                // Menu item to create a new group and add the load family to this group
                if (selectedCompiledLoad instanceof VirtualLoad) {
                    LoadFamily<?, ?> family = ((VirtualLoad) selectedCompiledLoad).getFamily();
                    JMenuItem createGroupMenuItem2 = new JMenuItem(
                            Resource.getLabel("placer_nouveau_groupe_toute_famille_f_",
                                    new String[] {"%f", family.getName()}));
                    createGroupMenuItem2.addActionListener(event -> {
                        String response = JOptionPane.showInputDialog(compiledLoadList,
                                Resource.getLabel("quel_nom_nouveau_groupe_"));
                        if (response != null) {
                            LoadGroup loadGroup = new StandardLoadGroup(ProjectUtils.getProject(),
                                    response);
                            // The group is new, so no member can already belong to it and every
                            // member is moved without a check.
                            for (Iterator<?> iterator = family.iterator(); iterator.hasNext();) {
                                CompiledLoad load = (CompiledLoad) iterator.next();
                                MainFrame.getMainFrame().getUndoManager()
                                        .addEdit(new LoadGroupChangeEdit(load, loadGroup).doo());
                            }
                            MainFrame.getMainFrame().updateAll();
                        }
                    });
                    popupMenu.add(createGroupMenuItem2);
                }

                // menu item to remove the load from its current group
                JMenuItem ungroupMenuItem = new JMenuItem(Resource.getLabel("sortir_groupe_g", new String[] {"%g",
                        selectedCompiledLoad.getGroup() == null ? "\u2013" : selectedCompiledLoad.getGroup().getName()}));
                // A null target group takes the load out of its group. With no current group the
                // label shows an en dash in place of a name, and the item is disabled below.
                ungroupMenuItem.addActionListener(event -> {
                    MainFrame.getMainFrame().getUndoManager()
                            .addEdit(new LoadGroupChangeEdit(selectedCompiledLoad, null).doo());
                    MainFrame.getMainFrame().updateAll();
                });
                ungroupMenuItem.setEnabled(selectedCompiledLoad.getGroup() != null);
                popupMenu.add(ungroupMenuItem);

                // menu item to remove the load family from its current group
                if (selectedCompiledLoad instanceof VirtualLoad) {
                    LoadFamily<?, ?> family = ((VirtualLoad) selectedCompiledLoad).getFamily();
                    JMenuItem ungroupMenuItem2 = new JMenuItem(Resource.getLabel("sortir_groupe_g_toute_famille_f",
                            new String[] {"%g",
                                    selectedCompiledLoad.getGroup() == null ? "\u2013"
                                            : selectedCompiledLoad.getGroup().getName(),
                                    "%f", family.getName()}));
                    ungroupMenuItem2.addActionListener(event -> {
                        // The group is read when the action runs. Only members in that same group,
                        // by reference, are ungrouped, so family members placed in other groups
                        // keep theirs.
                        ReadOnlyLoadGroup loadGroup = selectedCompiledLoad.getGroup();
                        for (Iterator<?> iterator = family.iterator(); iterator.hasNext();) {
                            CompiledLoad load = (CompiledLoad) iterator.next();
                            if (load.getGroup() == loadGroup) {
                                MainFrame.getMainFrame().getUndoManager()
                                        .addEdit(new LoadGroupChangeEdit(load, null).doo());
                            }
                        }
                        MainFrame.getMainFrame().updateAll();
                    });
                    ungroupMenuItem2.setEnabled(selectedCompiledLoad.getGroup() != null);
                    popupMenu.add(ungroupMenuItem2);
                }

                // shows the popup menu
                popupMenu.show(compiledLoadList, e.getX(), e.getY());
            }
        });

        // creates the load tab main panel
        JPanel buttonPanel = new JPanel();
        // BorderLayout with a 1-pixel horizontal and 5-pixel vertical gap: the button panel goes
        // on top (it gets no components here) and the list fills the rest.
        JPanel compiledLoadPanel = new JPanel(new BorderLayout(1, 5));
        compiledLoadPanel.add(buttonPanel, BorderLayout.NORTH);
        compiledLoadPanel.add(compiledLoadListScrollPane, BorderLayout.CENTER);

        // creates a scrollpane for the compiled load panel
        JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(compiledLoadPanel, 20, 30);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // adds the load panel
        setLayout(new GridLayout(1, 1));
        // The single-cell GridLayout set just above stretches the outer scroll pane over the whole
        // tab.
        add(scrollPane);
    }

    public void update() {
        // gets and saves the load list selection
        Sequence<CompiledLoad> compiledLoads = ProjectUtils.getProject().getCompiledLoads();
        // The old index is clamped to the new last index. Example: index 4 with three loads left
        // gives 2. With no selection (-1) the result stays -1, and the code below picks the first
        // load. With an empty project, size minus one is -1, and the selection is cleared.
        int newSelectedIndex = Math.min(compiledLoadList.getSelectedIndex(), compiledLoads.size() - 1);

        // updates the load list
        compiledLoadList.setListData(compiledLoads.stream().toArray(CompiledLoad[]::new));
        // Revalidating both components lets the scroll pane recompute its extent for the new
        // number of rows.
        compiledLoadList.revalidate();
        compiledLoadListScrollPane.revalidate();

        // selects load
        if (newSelectedIndex >= 0) {
            compiledLoadList.setSelectedIndex(newSelectedIndex);
        } else {
            if (compiledLoads.isEmpty()) {
                compiledLoadList.clearSelection();
            } else {
                compiledLoadList.setSelectedIndex(0);
            }
        }
    }

}
