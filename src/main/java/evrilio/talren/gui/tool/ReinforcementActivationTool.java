/*
 * Toggles, per stage, whether a reinforcement is enabled, from the graphical view. A left click on
 * a reinforcement, or the matching item in its right-click menu, builds a
 * ReinforcementActivationEdit for the current stage, runs it with doo() and hands it to the main
 * frame's undo manager, then refreshes the whole frame. Dragging pans the view and the wheel zooms
 * it. lastDragPoint is shared by the drag, drop and cursor methods. The cursor image comes from a
 * simulated selection under the pointer and shows the kind of reinforcement hit and whether a
 * click would enable or disable it.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Tool to enable or disable the reinforcements.
 */
public class ReinforcementActivationTool implements Tool<CompiledReinforcement> {
    /**
     * Component-space point of the previous drag event, or null when no drag is under way.
     * processMouseDragged sets it, processMouseDropped clears it, and getCursorImage treats a
     * non-null value as panning and shows the move cursor.
     */
    private Point lastDragPoint = null;

    /**
     * With nothing selected the click is ignored. Otherwise the edit is applied at once through
     * doo() before it is added to the undo manager, so the history receives an edit that has
     * already taken effect.
     */
    @Override
    public void processMouseClicked(ToolContext<CompiledReinforcement> toolContext) {
        if (toolContext.getSelectedPaintable() == null) {
            // We clicked on no Reinforcement.
            return;
        }
        MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementActivationEdit(
                toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
        // The frame is refreshed after the edit so the view and panels show the new enabled state.
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseDoubleClicked(ToolContext<CompiledReinforcement> toolContext) {
        // rien
    }

    /**
     * A new popup is built on every right click, and its content depends on whether a
     * reinforcement is under the pointer.
     */
    @Override
    public void processMouseRightClicked(ToolContext<CompiledReinforcement> toolContext) {
        JPopupMenu popupMenu = new JPopupMenu();
        // On empty space the menu is titled with the project's calculation title and offers the
        // grid parameters wizard and a zoom reset.
        if (toolContext.getSelectedPaintable() == null) {
            // On clique dans le vide.
            popupMenu.add(new ContextualTitleLabel(
                    Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            popupMenu.addSeparator();
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...",
                    Image.getIcon(new String[] { "modify_grid_icon.png" }), new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The action only constructs the wizard; nothing else is done with the
                            // instance here.
                            new AdvancedParametersWizard();
                        }
                    }));
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"),
                    Image.getIcon(new String[] { "zoom_init_icon.png" }), new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
                        }
                    }));
        } else {
            // On est sur un renfo. On propose de l'activer/désactiver ou de zoomer dessus.
            popupMenu.add(new ContextualTitleLabel(
                    Resource.getLabel("renforcement") + " " + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // The enable/disable item is offered only when a current stage exists, because the
            // enabled state is stored per stage. The zoom item below is added either way.
            if (ProjectUtils.getProject().getCurrentStage() != null) {
            // The enabled state is looked up by the group's signature when the reinforcement
            // belongs to a group, else by its own signature, so a grouped reinforcement shows the
            // state of its whole group. The label and the icon use the same lookup: enabled gives
            // "desactiver" with the deactivation icon, disabled gives "activer" with the
            // activation icon.
            JMenuItem activationMenuItem = new JMenuItem(
                    Resource.getLabel(ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                            toolContext.getSelectedPaintable().getGroup() == null ?
                                    toolContext.getSelectedPaintable().getSignature() :
                                    toolContext.getSelectedPaintable().getGroup().getSignature())
                                    ? "desactiver"
                                    : "activer"),
                    Image.getIcon(new String[] { ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                            toolContext.getSelectedPaintable().getGroup() == null ?
                                    toolContext.getSelectedPaintable().getSignature() :
                                    toolContext.getSelectedPaintable().getGroup().getSignature())
                            ? "reinforcement_deactivation_icon.png"
                            : "reinforcement_activation_icon.png" }));
            // The selected reinforcement is captured as argument 0 when the menu is built, so the
            // action toggles that reinforcement even if the selection changes before the item is
            // chosen.
            activationMenuItem.addActionListener(
                    new ActionListenerWithArguments(new Object[] { toolContext.getSelectedPaintable() }) {
                @SuppressWarnings("synthetic-access")
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The stage, unlike the reinforcement, is read again when the item is chosen,
                    // and the edit is applied with doo() before it is recorded, as in
                    // processMouseClicked.
                    MainFrame.getMainFrame().getUndoManager()
                            .addEdit(new ReinforcementActivationEdit((CompiledReinforcement) getArgument(0),
                                    ProjectUtils.getProject().getCurrentStage()).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });
            popupMenu.add(activationMenuItem);
            }
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"),
                    Image.getIcon(new String[] { "zoom_to_selected_paintable_icon.png" }), new ActionListener() {
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
                        }
                    }));
        }
        // The popup is anchored on the paint panel at the click's component coordinates, not at
        // its real (model) coordinates.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(),
                toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
    }

    /**
     * Drags the <i>view</i>.
     * It does not move objects. It only scrolls the view.
     */
    @Override
    public void processMouseDragged(ToolContext<CompiledReinforcement> toolContext) {
        // On récupère le dernier point à partir duquel on a bougé.
        if (lastDragPoint == null) {
            // The first event of a drag starts from the drag's initial point. The pixel change
            // since the last point is divided by the zoom factor to give the translation: moving
            // 20 px right at zoom 2 translates by 10. Storing the current point afterwards makes
            // each event move only by its own step.
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
        // Translation.
        MainFrame.getMainFrame().getGraphicalPanel().translate(
                (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext
                        .getPaintInfo().getZoomFactor(),
                (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext
                        .getPaintInfo().getZoomFactor());
        // On enregistre le point courant.
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    /**
     * Ending a drag clears lastDragPoint, so the next drag starts from its own initial point and
     * the cursor goes back to the selection cursors.
     */
    @Override
    public void processMouseDropped(ToolContext<CompiledReinforcement> toolContext) {
        lastDragPoint = null;
    }

    @Override
    public void processMouseWheelMoved(ToolContext<CompiledReinforcement> toolContext) {
        // A negative rotation (wheel up) zooms in about the pointer by 1.1 per notch: rotation -2
        // gives 1.21. Any other rotation zooms out about the centre of the paint zone by 1/1.1^n:
        // 3 gives about 0.751. A rotation of 0 takes the else branch with a factor of 1.0.
        if (toolContext.getWheelRotation() < 0) {
            // La molette est vers le haut, on zoome.
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                    toolContext.getPoint().getComponentPoint());
        } else {
            // La molette est vers le bas, on dézoome.
            Dimension d = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
                    new Point(d.width / 2, d.height / 2));
        }
    }

    @Override
    public boolean processKeyEvent(ToolContext<CompiledReinforcement> toolContext) {
        return false;
    }

    @Override
    public void processSelection(ToolContext<CompiledReinforcement> toolContext) {
        // rien
    }

    /**
     * If the previously selected reinforcement's selection bounds still contain the real point,
     * only that reinforcement is returned, so among overlapping reinforcements the earlier choice
     * is kept. Otherwise every compiled reinforcement of the project whose bounds contain the
     * point is collected, in the project's order.
     */
    @Override
    public CompiledReinforcement[] getSelectablePaintables(ToolContext<CompiledReinforcement> toolContext) {
        // On vérifie d'abord si le renfort précédemment sélectionné est sous le point.
        if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable()
                .getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            // Si oui, on renvoie ce renfort.
            return new CompiledReinforcement[] { toolContext.getPreviouslySelectedPaintable() };
        }
        // Sinon, on renvoie tous les renforts sous le point.
        List2<CompiledReinforcement> paintables = new SmartList();
        for (CompiledReinforcement compiledReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
            if (compiledReinforcement.getSelectionBounds(toolContext.getPaintInfo())
                    .contains(toolContext.getPoint().getRealPoint())) {
                paintables.add(compiledReinforcement);
            }
        }
        // No hit gives a zero-length array rather than null, and getCursorImage relies on this
        // when it reads the length.
        if (!paintables.isEmpty()) {
            return paintables.toArray(new CompiledReinforcement[paintables.size()]);
        } else {
            return new CompiledReinforcement[0];
        }
    }

    /**
     * Only a CompiledReinforcement may stay selected with this tool; any other Paintable is not
     * kept.
     */
    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // On ne doit rester sélectionné que sur un renfo.
        return paintable instanceof CompiledReinforcement;
    }

    @Override
    public void paint(ToolContext<CompiledReinforcement> toolContext) {
        // On ne veut rien afficher.
    }

    /**
     * Returning false leaves the selection unchanged when a drag starts, because a drag here only
     * pans the view.
     */
    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    /**
     * The move cursor with a zoom layer is shown while panning or while Ctrl is down; Ctrl is read
     * only once the main frame is initialized. Otherwise a selection is simulated at the pointer
     * through a context from ToolContextBuilder, and layers over the select cursor show the type
     * of what is hit and, for a single hit, the action a click would take.
     */
    @Override
    public BufferedImage getCursorImage(ToolContext<CompiledReinforcement> toolContext) {
        if ((lastDragPoint != null) || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
            // Une grosse croix à 4 branches.
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        } else {
            // On simule une sélection à l'emplacement du curseur.
            Paintable[] selectablePaintables =
                    getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
            // With no current stage only the plain select cursor is returned, because the enabled
            // state cannot be read. The simulated selection above has already run by then.
            if (ProjectUtils.getProject().getCurrentStage() == null) {
                return Image.getImage("select_cursor.png");
            }
            // For one hit, the same group-or-own signature lookup as the popup picks the
            // deactivation layer when the reinforcement is enabled and the activation layer when
            // it is not. A third layer shows the type: anchor, nail, strip or strut. A single hit
            // of any other class falls through to the plain cursor.
            if (selectablePaintables.length == 1) {
                // Un seul Paintable.
                if (selectablePaintables[0] instanceof RealAnchor) {
                    RealAnchor anchor = (RealAnchor) selectablePaintables[0];
                    if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(anchor.getGroup() == null ?
                            anchor.getSignature() :
                            anchor.getGroup().getSignature())) {
                        return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                                "anchor_layered_cursor.png");
                    } else {
                        return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                                "anchor_layered_cursor.png");
                    }
                } else if (selectablePaintables[0] instanceof RealNail) {
                    RealNail nail = (RealNail) selectablePaintables[0];
                    if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(nail.getGroup() == null ?
                            nail.getSignature() :
                            nail.getGroup().getSignature())) {
                        return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                                "nail_layered_cursor.png");
                    } else {
                        return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                                "nail_layered_cursor.png");
                    }
                } else if (selectablePaintables[0] instanceof RealStrip) {
                    RealStrip strip = (RealStrip) selectablePaintables[0];
                    if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(strip.getGroup() == null ?
                            strip.getSignature() :
                            strip.getGroup().getSignature())) {
                        return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                                "strip_layered_cursor.png");
                    } else {
                        return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                                "strip_layered_cursor.png");
                    }
                } else if (selectablePaintables[0] instanceof RealStrut) {
                    RealStrut strut = (RealStrut) selectablePaintables[0];
                    if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(strut.getGroup() == null ?
                            strut.getSignature() :
                            strut.getGroup().getSignature())) {
                        return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                                "strut_layered_cursor.png");
                    } else {
                        return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                                "strut_layered_cursor.png");
                    }
                }
            } else if (selectablePaintables.length > 1) {
                // Plusieurs Paintables.
                if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class)) {
                    // With several hits, a plural type layer is shown when all hits share one
                    // class, else a multi-type layer. No activation layer is added for several
                    // hits.
                    return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
                } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class)) {
                    return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
                } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class)) {
                    return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
                } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class)) {
                    return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
                } else {
                    return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
                }
            }
            // Reached when nothing is hit, or when the single hit is none of the four
            // reinforcement classes.
            return Image.getImage("select_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon() {
        // The tool's icon is the same activation icon the popup shows for a disabled
        // reinforcement.
        return Image.getIcon(new String[] { "reinforcement_activation_icon.png" });
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_activation_renforcement");
    }

    /**
     * Tools are compared by class only; lastDragPoint plays no part in equality.
     */
    @Override
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof ReinforcementActivationTool;
    }

    @Override
    public void load() {
        // rien
    }

    @Override
    public void unload() {
        // rien
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
