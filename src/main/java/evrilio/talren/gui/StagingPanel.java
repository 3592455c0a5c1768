/*
 * Shows the project as a tree inside a titled scroll pane and keeps that tree's selection, hover
 * state and expanded stages consistent with the rest of the main frame. The first rows are fixed:
 * project, geometry, soil layers, an optional wall row, loads and reinforcements. These are
 * followed by one row per stage with its situations beneath it, and a final row for adding a
 * stage. Selecting a node runs that node's own selection action and may refresh the main frame's
 * graphical panel. Hovering records the row under the mouse so the custom renderer can style it,
 * and clicks open context menus or run add actions. The select methods choose rows by fixed
 * position or by business object, optionally detaching the selection listener, while update
 * rebuilds the model and restores expansion and selection by position.
 */
package evrilio.talren.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.tree.AbstractAddNewNode;
import evrilio.talren.gui.tree.AddNewSituationNode;
import evrilio.talren.gui.tree.AddNewStageNode;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ProjectNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.tree.TalrenTree;
import evrilio.talren.gui.tree.TalrenTreeModel;
import evrilio.talren.gui.tree.TalrenTreeUI;
import evrilio.talren.gui.tree.WallNode;

/**
 * Row positions depend on the project's calculation type: with SLOPE_CALCULATION the load row is
 * 3, reinforcement 4 and stages start at 5; otherwise the wall takes row 3 and the later rows
 * shift down by one.
 */
public class StagingPanel extends JPanel {

    //structure arborescente	
    private final TalrenTree tree = new TalrenTree();

    //panneau scollable où afficher l'arbre
    private final JScrollPane treeScrollPane;

    //index du noeud sur lequel se trouve la souris
    //-1 si on ne se trouve sur aucun noeud
    private int mouseOnNodeIndex;

    //attributs pour la selection d'un noeud sans entrainer
    //d'update entraine par le listener
    private final TreeSelectionListener treeSelectionListener;

    /**
     * Wires the tree's UI, selection listener, renderer, tooltips and mouse handling, then wraps
     * it in the scroll pane; the listener fields used later by the select methods and update are
     * set here.
     */
    public StagingPanel() {
        // A one-by-one grid holds only the scroll pane, so the tree area takes the whole panel.
        super(new GridLayout(1, 1));

        // arbre 
        tree.setUI(new TalrenTreeUI());
        // Kept in a field so the select methods and update can remove and re-add this exact
        // instance to change the selection without running node actions.
        treeSelectionListener = new TreeSelectionListener() {

            // The node seen at the previous non-empty selection event; it is not updated while the
            // listener is detached, so it can still point at a node from before a programmatic
            // change or from an old model.
            private TalrenNode lastSelectedTalrenNode = null;

            @Override
            public synchronized void valueChanged(TreeSelectionEvent e) {

                // An empty selection, such as the intermediate state after clearSelection, skips
                // all node handling and only repaints.
                if (!tree.isSelectionEmpty()) {

                    //alignement du panneau scrollable en fonction 
                    //de la selection
                    tree.scrollPathToVisible(tree.getSelectionPath());

                    //affichage du panneau correspondant a la 
                    //selection courante
                    if (tree.getSelectedTalrenNode() != lastSelectedTalrenNode) {
                        // Reached only when the selected node object differs from the remembered
                        // one; clearing the selection does not reset the remembered node, so
                        // clearing and then reselecting the same node does not run its action
                        // again.
                        Common.getLogger().debug("Selection du noeud "
                                + tree.getSelectedTalrenNode().getClass().getSimpleName());

                        // Each node type supplies its own reaction to being selected, so this
                        // panel only dispatches.
                        tree.getSelectedTalrenNode()
                                .doSelectionAction();

                        //test si une mise a jour du panneau zoom est requis
                        boolean mustUpdateZoom = false;

                        // The graphical panel is refreshed when the new or the previous node is a
                        // situation whose result files both exist and are loaded, e.g. moving from
                        // a situation with loaded results to the geometry node refreshes, while
                        // moving between two situations without loaded results does not.
                        if (tree.getSelectedTalrenNode() instanceof SituationNode) {
                            SituationNode newNode = (SituationNode) tree.getSelectedTalrenNode();
                            if (newNode.getSituation().resultFilesExist()
                                    && newNode.getSituation().areResultFilesLoaded()) {
                                mustUpdateZoom = true;
                            } else if (this.lastSelectedTalrenNode instanceof SituationNode) {
                                SituationNode oldNode = (SituationNode) this.lastSelectedTalrenNode;
                                if (oldNode.getSituation().resultFilesExist()
                                        && oldNode.getSituation().areResultFilesLoaded()) {
                                    mustUpdateZoom = true;
                                }
                            }

                        } else if (this.lastSelectedTalrenNode instanceof SituationNode) {
                            SituationNode oldNode = (SituationNode) this.lastSelectedTalrenNode;
                            if (oldNode.getSituation().resultFilesExist()
                                    && oldNode.getSituation().areResultFilesLoaded()) {
                                mustUpdateZoom = true;
                            }
                        }

                        // Selecting the project node always forces the refresh, whatever was
                        // selected before.
                        if (tree.getSelectedTalrenNode() instanceof ProjectNode) {
                            mustUpdateZoom = true;
                        }

                        // The argument true is passed to the graphical panel's update whenever a
                        // refresh is needed.
                        if (mustUpdateZoom) {
                            MainFrame.getMainFrame().getGraphicalPanel().update(true);
                        }
                    }

                    // Updated even when the same node is reselected, so the comparison above
                    // always uses the latest non-empty selection.
                    this.lastSelectedTalrenNode = tree.getSelectedTalrenNode();
                }

                //redessine la structure
                StagingPanel.this.repaint();
            }
        };
        // Attached to the selection model, which is also where the select methods and update
        // detach and reattach it.
        tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        // The renderer is one component that Swing configures for a cell and then paints, so
        // values from the configure call must be stored for paintComponent.
        tree.setCellRenderer(new DefaultTreeCellRenderer() {

            // These fields carry the last configured cell's node and flags from
            // getTreeCellRendererComponent to paintComponent; they are valid only for the cell
            // being painted right after.
            private TalrenNode lastTalrenNode;
            private boolean mouseOnNode;
            private boolean selected;
            private boolean expanded;
            private boolean hasFocus;
            private int indexInChildren;

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                    boolean selected, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {

                // Every value in the model must be a TalrenNode, otherwise this cast throws.
                TalrenNode talrenNode = (TalrenNode) value;
                this.lastTalrenNode = talrenNode;
                // The default setup runs first so the colours and font it applies are kept, and
                // the text and icon set below replace its defaults.
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

                int talrenNodeIndexInChildren = talrenNode.getTalrenNodeIndexInChildren();

                // Wrapping in html lets the markup returned by the node be rendered by the label;
                // the hover flag is true only for the row stored in mouseOnNodeIndex.
                setText("<html>"
                        + talrenNode.getText(row == mouseOnNodeIndex, selected, expanded, hasFocus,
                                talrenNodeIndexInChildren)
                        + "</html>");

                // Tooltips appear only because the tree is registered with the ToolTipManager
                // further down.
                setToolTipText(talrenNode.getTooltip());

                setIcon(talrenNode.getIcon(
                        row == mouseOnNodeIndex,
                        selected, expanded, hasFocus,
                        talrenNodeIndexInChildren));

                // The same flags given to getText and getIcon are saved so customizePaint draws
                // with a matching state.
                this.mouseOnNode = row == mouseOnNodeIndex;
                this.selected = selected;
                this.expanded = expanded;
                this.hasFocus = hasFocus;
                this.indexInChildren = talrenNodeIndexInChildren;

                return this;
            }

            @Override
            protected void paintComponent(Graphics g) {
                // Antialiasing hints are set before the default painting so both the label text
                // and the node's extra drawing use them.
                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                super.paintComponent(g2d);

                // The node draws its extras over the default label, using the state saved at
                // configuration time.
                lastTalrenNode.customizePaint(g2d, mouseOnNode,
                        selected, expanded,
                        hasFocus, indexInChildren);
            }
        });

        //on autorise l'affichage d'infobules sur l'arbre
        ToolTipManager.sharedInstance().registerComponent(tree);

        //on deplie tout
        tree.expandAllTalrenNodes();

        // panneau scrollable sur l'arbre
        treeScrollPane = new JScrollPane(tree);
        // Preferred sizes of 15 by 15 set the thickness of both scroll bars.
        treeScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
        treeScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
        treeScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("phasage")));
        // Any viewport change, such as scrolling, repaints the whole tree.
        treeScrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                tree.repaint();
            }
        });
        // Added after the border and listeners are set, so the pane is complete when it enters the
        // layout.
        add(treeScrollPane);

        //par défaut la souris n'est au dessus d'aucun noeud
        mouseOnNodeIndex = -1;

        // One adapter handles both clicks and motion; it feeds mouseOnNodeIndex, which the
        // renderer compares with each row.
        MouseAdapter treeMouseAdapter = new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                // getRowForLocation gives -1 when the pointer is on no row, which the renderer
                // treats as no hover.
                StagingPanel.this.mouseOnNodeIndex = tree.getRowForLocation(e.getPoint().x,
                        e.getPoint().y);
                StagingPanel.this.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the tree clears the hover so no row stays highlighted.
                StagingPanel.this.mouseOnNodeIndex = -1;
                StagingPanel.this.repaint();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Every move repaints so the hover styling follows the pointer from row to row.
                StagingPanel.this.mouseOnNodeIndex = tree.getRowForLocation(e.getPoint().x,
                        e.getPoint().y);
                StagingPanel.this.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {

                // A right click first selects the row under the pointer, which runs the selection
                // listener, so the menu is built for the node the user clicked.
                if (e.getClickCount() == 1
                        && SwingUtilities.isRightMouseButton(e)) {

                    //selectionne le noeud correspond a l'emplacement du clic
                    tree.setSelectedRow(tree.getRowForLocation(e.getPoint()));
                    // The selection is read back instead of trusting the location, so a click on
                    // no row ends here with -1.
                    int selectedRow = tree.getSelectedRow();

                    //si aucun noeud selectionné on interrompt le traitement
                    if (selectedRow == -1) {
                        return;
                    }

                    //affiche le menu contextuel
                    TalrenNode talrenNode = tree.getSelectedTalrenNode();
                    // Each node decides its own menu entries, given its index among its siblings.
                    JComponent[] components = talrenNode.getContextualMenuContent(
                            talrenNode.getTalrenNodeIndexInChildren());

                    //si aucun éléments dans le menu contextuel
                    //on interrompt le traitement
                    if (components.length == 0) {
                        // An empty array means the node has no menu, so no empty popup appears.
                        return;
                    }

                    //remplissage du menu contextuel
                    JPopupMenu popupMenu = new JPopupMenu();
                    for (JComponent component : components) {
                        popupMenu.add(component);
                    }

                    // The popup opens at the click point, in tree coordinates.
                    popupMenu.show(tree, e.getPoint().x, e.getPoint().y);
                }
                else if (e.getClickCount() == 2
                        && SwingUtilities.isLeftMouseButton(e)) {

                    //selectionne le noeud correspond a l'emplacement du clic
                    tree.setSelectedRow(tree.getRowForLocation(e.getPoint()));
                    // A left double click also selects the row under the pointer first, so the
                    // selection action runs before any add action.
                    int selectedRow = tree.getSelectedRow();

                    //si aucun noeud selectionné on interrompt le traitement
                    if (selectedRow == -1) {
                        return;
                    }

                    //si la ligne sélctionnée est une ligne capable de déclencher une ajout
                    //on declenche le traitement approprie
                    TalrenNode talrenNode = tree.getSelectedTalrenNode();
                    // Only add-new rows react to a double click; on any other node the selection
                    // is all that happens.
                    if (talrenNode instanceof AbstractAddNewNode) {
                        ((AbstractAddNewNode) talrenNode).doAdditionAction();
                    }
                }
                else if (e.getClickCount() == 1
                        && SwingUtilities.isLeftMouseButton(e)) {

                    //si l'emplacement du clic est plus bas que la derniere ligne visible
                    //on deselectionne les lignes du tree
                    if (tree.getRowForLocation(e.getPoint()) == -1 && tree.getClosestRowForLocation(e.getPoint()) == tree.getRowCount() - 1) {
                        tree.clearSelection();
                    }
                }
            }
        };

        // Hover tracking needs the motion listener as well, since mouseMoved events are delivered
        // only to MouseMotionListeners.
        tree.addMouseListener(treeMouseAdapter);
        tree.addMouseMotionListener(treeMouseAdapter);
    }

    /**
     * Selects with the listener attached, so the project node's selection action runs.
     */
    public void selectProjectNode() {
        selectProjectNode(false);
    }

    /**
     * With inhibitSelectionListener true, the listener is detached for both the clear and the
     * select, so neither event runs node actions nor updates the remembered node; the same pattern
     * is used by every select method below.
     */
    public void selectProjectNode(boolean inhibitSelectionListener) {
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        tree.clearSelection();
        // The project node is row 0 of every model this panel builds.
        tree.setSelectedRow(0);
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectGeometryNode() {
        selectGeometryNode(false);
    }

    public void selectGeometryNode(boolean inhibitSelectionListener) {
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        tree.clearSelection();
        // Geometry is row 1 whatever the calculation type.
        tree.setSelectedRow(1);
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectSoilLayerNode() {
        selectSoilLayerNode(false);
    }

    public void selectSoilLayerNode(boolean inhibitSelectionListener) {
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        tree.clearSelection();
        // Soil layers are row 2 whatever the calculation type.
        tree.setSelectedRow(2);
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectWallNode() {
        selectWallNode(false);
    }

    public void selectWallNode(boolean inhibitSelectionListener) {
        // Row 0 is cast to ProjectNode, so this needs a model with at least one row.
        ProjectNode projectNode = (ProjectNode) tree
                .getPathForRow(0).getLastPathComponent();
        // A slope calculation has no wall row, so the method returns before detaching the listener
        // or changing the selection.
        if (projectNode.getProject().getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
            return;//cas ou la stabilité n'est requis que pour une pente
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        tree.clearSelection();
        tree.setSelectedRow(3);
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectLoadNode() {
        selectLoadNode(false);
    }

    public void selectLoadNode(boolean inhibitSelectionListener) {
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        tree.clearSelection();
        ProjectNode projectNode = (ProjectNode) tree
                .getPathForRow(0).getLastPathComponent();
        if (projectNode.getProject().getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
            // Without the wall row, loads move up from row 4 to row 3.
            tree.setSelectedRow(3);
        } else {
            tree.setSelectedRow(4);
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectReinforcementNode() {
        selectReinforcementNode(false);
    }

    public void selectReinforcementNode(boolean inhibitSelectionListener) {
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        tree.clearSelection();
        ProjectNode projectNode = (ProjectNode) tree
                .getPathForRow(0).getLastPathComponent();
        if (projectNode.getProject().getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
            // Reinforcements are row 4 for a slope calculation and row 5 otherwise, for the same
            // reason.
            tree.setSelectedRow(4);
        } else {
            tree.setSelectedRow(5);
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectStage(Stage stage) {
        selectStage(stage, false);
    }

    /**
     * A null stage returns early; otherwise only direct children of the project are searched,
     * matched by identity, and when none matches the selection is left as it was.
     */
    public void selectStage(Stage stage, boolean inhibitSelectionListener) {
        if (stage == null) {
            return;
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        ProjectNode projectNode = (ProjectNode) tree
                .getPathForRow(0).getLastPathComponent();
        for (int i = 0; i < projectNode.getChildCount(); i++) {
            if (projectNode.getChildAt(i) instanceof StageNode) {
                StageNode stageNode = (StageNode) projectNode.getChildAt(i);
                if (stageNode.getStage() == stage) {
                    // The path is built from the node objects themselves, so it matches the
                    // model's rows without any row arithmetic.
                    TreePath treePath = new TreePath(new Object[]{projectNode, stageNode});
                    tree.expandPath(treePath);
                    // The stage is expanded and scrolled into view before it is selected, so its
                    // situations are visible when its action runs.
                    tree.scrollPathToVisible(treePath);
                    tree.clearSelection();
                    tree.setSelectionPath(treePath);
                    break;
                }
            }
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    public void selectSituation(Situation situation) {
        selectSituation(situation, false);
    }

    /**
     * Same contract as selectStage, but searches two levels: the stage matching the situation's
     * stage, then the situation within it, both by identity.
     */
    public void selectSituation(Situation situation, boolean inhibitSelectionListener) {
        if (situation == null) {
            return;
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);
        }
        ProjectNode projectNode = (ProjectNode) tree
                .getPathForRow(0).getLastPathComponent();

        // The label lets the inner loop leave both loops at once when the situation is found.
        finish:
        for (int i = 0; i < projectNode.getChildCount(); i++) {
            if (projectNode.getChildAt(i) instanceof StageNode) {
                StageNode stageNode = (StageNode) projectNode.getChildAt(i);
                if (stageNode.getStage() == situation.getStage()) {
                    // Child i of the project is expanded through row i + 1, counting the project
                    // itself as row 0.
                    tree.expandRow(i + 1);
                    for (int j = 0; j < stageNode.getChildCount(); j++) {
                        if (stageNode.getChildAt(j) instanceof SituationNode) {
                            SituationNode situationNode = (SituationNode) stageNode.getChildAt(j);
                            if (situationNode.getSituation() == situation) {
                                // A full three-level path is used, so selection does not depend on
                                // which rows are expanded.
                                TreePath treePath = new TreePath(new Object[]{projectNode, stageNode, situationNode});
                                tree.scrollPathToVisible(treePath);
                                tree.clearSelection();
                                tree.setSelectionPath(treePath);
                                break finish;
                            }
                        }
                    }
                }
            }
        }
        if (inhibitSelectionListener) {
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
        }
    }

    /**
     * Replaces the model with a new one and restores what the user saw: which stages were
     * collapsed, and the selected row by its position, since the new model holds new node objects.
     */
    public synchronized void update() {

        //mémorise les phases dépliées
        Enumeration<TreePath> expandedDescendants = tree.getExpandedDescendants(tree.getPathForRow(0));
        // Stages, not nodes, are remembered, because the stage objects survive the rebuild while
        // the nodes do not.
        List2<Stage> expandedStages = new SmartList<Stage>();
        // When there is no row 0, expandedDescendants is null and nothing is recorded here.
        if (expandedDescendants != null) {
            for (TreePath treePath : Collections.list(expandedDescendants)) {
                if (treePath.getLastPathComponent() instanceof StageNode)
                    expandedStages.add(((StageNode) treePath.getLastPathComponent()).getStage());
            }
        }

        //mémorise les phases non dépliées
        List2<Stage> collapsedStages = new SmartList<Stage>();
        // NULL_PROJECT stands in when the tree has no rows, so the loop below can run without a
        // null check.
        Project project = ProjectUtils.NULL_PROJECT;
        TreePath projectPath = tree.getPathForRow(0);
        if (projectPath != null) {
            project = ((ProjectNode) projectPath.getLastPathComponent()).getProject();
        }
        for (Stage stage : project.getStages()) {
            // A stage counts as collapsed only when expansion information exists; if it was null,
            // no stage is recorded and every stage ends up expanded after the rebuild.
            if (!expandedStages.contains(stage) && expandedDescendants != null) {
                collapsedStages.add(stage);
            }
        }

        //mémorise la sélection courant (si la sélection correspond
        //à une phase ou à une situation)
        int situationIndex;
        int stageIndex;
        // For a stage or situation, positions in the project's lists are recorded, since the node
        // objects will be replaced.
        TalrenNode selectedTalrenNode = tree.getSelectedTalrenNode();
        if (selectedTalrenNode == null) {
            // rien de sélectionné, pas de sauvegarde à effectuer
            situationIndex = -1;
            stageIndex = -1;
        } else if (selectedTalrenNode instanceof StageNode) {
            // sélection d'une phase
            stageIndex = project.getStages().indexOf2(
                    ((StageNode) selectedTalrenNode).getStage());
            situationIndex = -1;
        } else if (selectedTalrenNode instanceof SituationNode) {
            // sélection d'une situation
            stageIndex = project.getStages().indexOf2(
                    ((SituationNode) selectedTalrenNode).getStageNode().getStage());
            // Example: the second situation of the third stage gives stageIndex 2 and
            // situationIndex 1; a stage that is no longer in the project gives a negative
            // stageIndex, handled below.
            situationIndex = ((SituationNode) selectedTalrenNode).getStageNode().getStage()
                    .getSituations().indexOf2(
                    ((SituationNode) selectedTalrenNode).getSituation());
        } else {
            // ni une phase, ni une situation sélectionnée
            situationIndex = -1;
            stageIndex = -1;
        }

        //mise a jour du modèle
        tree.setModel(new TalrenTreeModel());
        //mise a jour du projet pour prendre en compte 
        //la suppression d'une phase
        project = ProjectUtils.NULL_PROJECT;
        // The project is read again from the new model's row 0, which is then used to lay out the
        // rows and to look up the stage for an add-situation row.
        projectPath = tree.getPathForRow(0);
        if (projectPath != null) {
            project = ((ProjectNode) projectPath.getLastPathComponent()).getProject();
        }

        // With an empty model there is nothing to expand or select, and the listener stays
        // attached.
        if (tree.getRowCount() > 0) {

            // Restoring the selection must not run node actions or zoom refreshes, so the listener
            // is detached until the end of this block.
            tree.getSelectionModel().removeTreeSelectionListener(treeSelectionListener);

            //dépliée le projet
            tree.expandRow(0);

            //récupère les lignes correspondant a toutes les lignes initiales
            TreePath geometryPath = tree.getPathForRow(1);
            // These paths are taken while only the project is expanded, so rows 1 to 5 are its
            // fixed children.
            TreePath soilLayerPath = tree.getPathForRow(2);
            // Stays null unless the project is a wall calculation, in which case row 3 is the
            // wall.
            TreePath wallPath = null;
            if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) {
                wallPath = tree.getPathForRow(3);
            }
            TreePath loadPath;
            if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
                loadPath = tree.getPathForRow(3);
            } else {
                loadPath = tree.getPathForRow(4);
            }
            TreePath reinforcementPath;
            if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
                reinforcementPath = tree.getPathForRow(4);
            } else {
                reinforcementPath = tree.getPathForRow(5);
            }

            //récupère toutes les lignes correspondant aux phases
            List2<TreePath> stagePaths = new SmartList<TreePath>();
            // Example: with a slope calculation and three stages, rows 0 to 4 are fixed, rows 5 to
            // 7 are the stages and row 8 is the add-stage row, so the loop stops before rowCount -
            // 1 to leave the last row out.
            int minStageIndex;
            if (project.getStabilityCalculationType() == StabilityCalculationType.SLOPE_CALCULATION) {
                minStageIndex = 5;
            } else {
                minStageIndex = 6;
            }
            // Collecting these before expanding anything keeps stagePaths indexed like the
            // project's stage list, which the index lookups below rely on.
            for (int i = minStageIndex; i < tree.getRowCount() - 1; i++) {
                stagePaths.add(tree.getPathForRow(i));
            }

            //récupère la derniere ligne correspondant a l'ajout d'une nouvelle phase
            TreePath addNewStagePath = tree.getPathForRow(tree.getRowCount() - 1);

            //dépliée tous les noeuds des phases
            tree.expandAllTalrenNodes();

            //referme les phases n'étant pas dépliées initialement
            for (TreePath stagePath : stagePaths) {
                // Everything was just expanded, so only the stages recorded as collapsed are
                // closed again.
                StageNode stageNode = (StageNode) stagePath.getLastPathComponent();
                if (collapsedStages.contains(stageNode.getStage())) {
                    tree.collapsePath(stagePath);
                }
            }

            //selection des lignes exactes
            if (selectedTalrenNode instanceof ProjectNode) {
                // Fixed rows are reselected by node type through the paths taken above, since
                // their positions do not depend on the stages.
                tree.setSelectionPath(projectPath);
            } else if (selectedTalrenNode instanceof GeometryNode) {
                tree.setSelectionPath(geometryPath);
            } else if (selectedTalrenNode instanceof SoilLayerNode) {
                tree.setSelectionPath(soilLayerPath);
            } else if (selectedTalrenNode instanceof WallNode) {
                tree.setSelectionPath(wallPath);
            } else if (selectedTalrenNode instanceof LoadNode) {
                tree.setSelectionPath(loadPath);
            } else if (selectedTalrenNode instanceof ReinforcementNode) {
                tree.setSelectionPath(reinforcementPath);
            } else if (selectedTalrenNode instanceof StageNode) {

                //si la ligne sélectionnée correspond à une phase
                //mise a jour de la ligne correspondante a cette phase
                if (stageIndex > -1) {
                    // The stage at the saved position is selected; if the stage was removed, the
                    // project row is selected instead.
                    tree.setSelectionPath(stagePaths.get(stageIndex));
                } else {
                    // La phase concernée a été supprimée, sélection du
                    // noeud projet
                    tree.setSelectionPath(projectPath);
                }

            } else if (selectedTalrenNode instanceof AddNewStageNode) {

                //si la ligne sélectionnée la derniere (cad correspondant a 
                //l'action d'ajout d'une nouvelle phase)
                tree.setSelectionPath(addNewStagePath);
            } else if (selectedTalrenNode instanceof SituationNode) {

                //si la ligne sélectionnée correspond à une situation
                //mise a jour de la ligne correspondante a cette situation
                if (stageIndex > -1) {
                    // Row numbers are read now, after expansion, because expanded stages above
                    // shift later rows.
                    int stageRow = tree.getRowForPath(stagePaths.get(stageIndex));
                    // Situations are assumed to be the rows right after their stage, e.g. stage at
                    // row 7 with situationIndex 1 selects row 9.
                    tree.setSelectionRow(stageRow + situationIndex + 1);
                } else {
                    // La phase relatif à la situation concernée a été supprimée, 
                    //sélection du noeud projet
                    tree.setSelectionPath(projectPath);
                }

            } else if (selectedTalrenNode instanceof AddNewSituationNode) {

                //si la ligne sélectionnée une ligne correspond a une 
                //demande d'ajout d'une situation pour une phase donnée
                Stage stage = ((AddNewSituationNode) selectedTalrenNode).getStageNode().getStage();

                //l'index de la phase sélectionnée dans la liste de phases du projet
                int s = project.getStages().indexOf2(stage);

                //selection du noeud dédier a l'ajout d'une nouvelle situation pour cette phase
                if (s > -1) {
                    // The stage is looked up in the rebuilt project, and the add-situation row is
                    // taken as the one right after the stage's situations.
                    int stageRow = tree.getRowForPath(stagePaths.get(s));
                    // Example: stage at row 6 with 2 situations selects row 9.
                    tree.setSelectedRow(stageRow + stage.getSituationCount() + 1);
                } else {
                    // La phase relative à la situation sélectionnée a été supprimée, 
                    //sélection du noeud projet
                    tree.setSelectionPath(projectPath);
                }
            }

            // Reattached only after every selection change above, so none of them reached the
            // listener.
            tree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);

            //relance l'action de sélection du noeud courant si le panneau
            //de propriétés n'est pas dans un état correct
            if (!MainFrame.getMainFrame().getPropertyPanel().isCorrect() && tree.getSelectedTalrenNode() != null) {
                // The listener was detached during the restore, so the node's action is rerun here
                // only when the property panel reports that it is not correct.
                tree.getSelectedTalrenNode().doSelectionAction();
            }
        }
    }

    /**
     * Scans only visible rows and compares by identity, so a node inside a collapsed stage or from
     * an older model is not found and the selection stays unchanged.
     */
    public void selectNode(TalrenNode node) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent() == node) {
                tree.setSelectedRow(i);
                break;
            }
        }
    }

    /**
     * Returns the tree's current selection, which update treats as possibly null when nothing is
     * selected.
     */
    public TalrenNode getSelectedNode() {
        return tree.getSelectedTalrenNode();
    }
}
