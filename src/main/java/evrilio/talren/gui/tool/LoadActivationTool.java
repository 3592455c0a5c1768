/*
 * Lets the user switch compiled loads on or off for the current stage by clicking them in the
 * graphical panel; dragging pans the view and the wheel zooms it. getSelectablePaintables finds
 * the loads under the pointer. The selected load in the context then drives processMouseClicked,
 * which records a LoadActivationEdit, and processMouseRightClicked, which builds a context menu
 * for that load or for the whole project. getCursorImage calls getSelectablePaintables itself to
 * show whether the load under the pointer would be activated or deactivated. lastDragPoint is the
 * only state: it is set during a drag and cleared on drop.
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
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Classe gérant les interactions entre l'utilisateur et le projet en ce qui concerne les surcharges.
 */
public class LoadActivationTool implements Tool<CompiledLoad> {

    /**
     * It is non-null only from the first drag event until the drop; while it is set,
     * getCursorImage shows the move cursor.
     */
    private Point lastDragPoint = null; //utilisé pour calculer les déplacements de la vue lorsque la souris est déplacée en "dragguant"

    /*******************************************************************************************************************************************************************/
    /* IMPLEMENTATION DE L'INTERFACE TOOL                                                                                                                                      */
    /*******************************************************************************************************************************************************************/

    public void processMouseClicked(ToolContext<CompiledLoad> toolContext) {
        // A click away from any load does nothing.
        if (toolContext.getSelectedPaintable() == null) return;
        /*activation/désactivation directe de la surcharge cliquée*/
        MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit(toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseDoubleClicked(ToolContext<CompiledLoad> toolContext) {
    }

    /*******************************************************************************************************************************************************************/
    /* PROCESSING DU CLIC DROIT DE LA SOURIS                                                                                                                                   */
    /*******************************************************************************************************************************************************************/

    public void processMouseRightClicked(ToolContext<CompiledLoad> toolContext) {
        JPopupMenu linearLoadContextualMenu = new JPopupMenu();
        // With nothing selected, the menu acts on the project: a title with the calculation name,
        // the grid parameters wizard and the zoom reset.
        if (toolContext.getSelectedPaintable() == null) {  /*menu rapide sur la vue dans sa totalité*/
            linearLoadContextualMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            linearLoadContextualMenu.addSeparator();
            linearLoadContextualMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener() {public void actionPerformed(ActionEvent event) {new AdvancedParametersWizard();}}));
            linearLoadContextualMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener() {public void actionPerformed(ActionEvent e) {MainFrame.getMainFrame().getMenuPanel().zoomInitAction();}}));
        } else {  /*menu rapide pour agir sur la surcharge*/
            linearLoadContextualMenu.add(new ContextualTitleLabel(Resource.getLabel("surcharge") + " " + toolContext.getSelectedPaintable().getName()));
            linearLoadContextualMenu.addSeparator();
            // The enabled state is read under the group's signature when the load has a group,
            // else under its own. With no current stage it counts as disabled, so the menu offers
            // the activate label and icon.
            boolean loadEnabled = ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().isLoadEnabled(toolContext.getSelectedPaintable().getGroup() == null ? toolContext.getSelectedPaintable().getSignature() : toolContext.getSelectedPaintable().getGroup().getSignature());
            JMenuItem activateDeactivateLinearLoadMenuItem = new JMenuItem(Resource.getLabel(loadEnabled ? "desactiver" : "activer"), Image.getIcon(loadEnabled ? "load_deactivation_icon.png" : "load_activation_icon.png"));
            // The item is greyed out when there is no current stage, the same case that forces
            // loadEnabled to false above.
            activateDeactivateLinearLoadMenuItem.setEnabled(ProjectUtils.getProject().getCurrentStage() != null);
            // The load is stored as the listener's argument when the menu is built and read back
            // with getArgument(0) when the item fires. The stage, in contrast, is fetched again at
            // that moment.
            activateDeactivateLinearLoadMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {
                public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit((CompiledLoad) getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });
            linearLoadContextualMenu.add(activateDeactivateLinearLoadMenuItem);
            linearLoadContextualMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {public void actionPerformed(ActionEvent e) {MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();}}));
        }
        // The menu opens at the click's component coordinates on the paint panel.
        linearLoadContextualMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
    }

    public void processMouseDragged(ToolContext<CompiledLoad> toolContext) {
        // The first drag event starts from the press point, and later ones start from the previous
        // drag position, so each translate moves the view only by the latest step.
        if (lastDragPoint == null) lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        // Pixel offsets are divided by the zoom factor to give real units: a 40 pixel move at zoom
        // 4 translates the view by 10.
        MainFrame.getMainFrame().getGraphicalPanel().translate(
            (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())  / toolContext.getPaintInfo().getZoomFactor(),
            (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())  / toolContext.getPaintInfo().getZoomFactor()
        );
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    public void processMouseDropped(ToolContext<CompiledLoad> toolContext) {
        // Clearing the field makes the next drag start from its own press point, and returns the
        // cursor to the select cursors.
        lastDragPoint = null;
    }

    public void processMouseWheelMoved(ToolContext<CompiledLoad> toolContext) {
        if (toolContext.getWheelRotation() < 0) {
            // Each notch toward the user scales about the pointer by 1.1, so a rotation of -3
            // gives about 1.331. Positive rotation divides by the same power and centres on the
            // paint zone.
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        } else {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
    }

    public boolean processKeyEvent(ToolContext<CompiledLoad> toolContext) {
        return false;
    }

    public void processSelection(ToolContext<CompiledLoad> toolContext) {
    }

    public CompiledLoad[] getSelectablePaintables(ToolContext<CompiledLoad> toolContext) {
        //surcharge préalablement sélectionnée sous le curseur ?
        if (toolContext.getPreviouslySelectedPaintable() != null)
            if (toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) //l'entité précédemment sélectionnée contient le clic ?
                return new CompiledLoad[] {toolContext.getPreviouslySelectedPaintable()};

        List2<CompiledLoad> loadsUnderClick = new SmartList<CompiledLoad>();

        // Otherwise every compiled load whose selection bounds contain the click is collected, in
        // the order getCompiledLoads gives. When no load matches, the result is an empty array.
        for (CompiledLoad load : ProjectUtils.getProject().getCompiledLoads())
            if (load.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) //l'entité contient le clic ?
                loadsUnderClick.add(load);

        if (!loadsUnderClick.isEmpty()) return loadsUnderClick.toArray(new CompiledLoad[loadsUnderClick.size()]);
        return new CompiledLoad[0];
    }

    public boolean shouldRemainSelected(Paintable paintable) {
        // Any CompiledLoad stays selected; other paintables do not.
        return paintable instanceof CompiledLoad;
    }

    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    /*******************************************************************************************************************************************************************/
    /* PAINTING                                                                                                              */
    /*******************************************************************************************************************************************************************/

    public void paint(ToolContext<CompiledLoad> toolContext) {
    }

    /*******************************************************************************************************************************************************************/
    /* PAINTING                                                                                                                                                                */
    /*******************************************************************************************************************************************************************/

    public BufferedImage getCursorImage(ToolContext<CompiledLoad> toolContext) {
        if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

        // getSelectablePaintables is reused through a context built for selection lookup, so the
        // cursor reflects the same loads a click would pick.
        Paintable[] paintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

        // Without a current stage there is no activation state to show, so the plain select cursor
        // appears even over loads.
        if (ProjectUtils.getProject().getCurrentStage() == null) return Image.getImage("select_cursor.png");
        // For one load, the overlay shows what a click would do: deactivation when its signature,
        // or its group's, is enabled in the stage, and activation otherwise, plus an icon for its
        // type. Other CompiledLoad types fall through to the plain cursor.
        if (paintables.length == 1) {
            if (paintables[0] instanceof RealLinearLoad) {
                RealLinearLoad linearLoad = (RealLinearLoad) paintables[0];
                return ProjectUtils.getProject().getCurrentStage().isLoadEnabled(linearLoad.getGroup() == null ? linearLoad.getSignature() : linearLoad.getGroup().getSignature()) ? Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "linear_load_layered_cursor.png") : Image.getImage("select_cursor.png", "activation_layered_cursor.png", "linear_load_layered_cursor.png");
            } else if (paintables[0] instanceof RealMoment) {
                RealMoment moment = (RealMoment) paintables[0];
                return ProjectUtils.getProject().getCurrentStage().isLoadEnabled(moment.getGroup() == null ? moment.getSignature() : moment.getGroup().getSignature()) ? Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "moment_layered_cursor.png") : Image.getImage("select_cursor.png", "activation_layered_cursor.png", "moment_layered_cursor.png");
            } else if (paintables[0] instanceof RealDistributedLoad) {
                RealDistributedLoad distributedLoad = (RealDistributedLoad) paintables[0];
                return ProjectUtils.getProject().getCurrentStage().isLoadEnabled(distributedLoad.getGroup() == null ? distributedLoad.getSignature() : distributedLoad.getGroup().getSignature()) ? Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "distributed_load_layered_cursor.png") : Image.getImage("select_cursor.png", "activation_layered_cursor.png", "distributed_load_layered_cursor.png");
            }
        } else if (paintables.length > 1) {
            // For several loads only the type is shown: a plural overlay when all share one of the
            // three classes, else the mixed-types overlay.
            if (ToolUtils.arePaintablesAllOfClass(paintables, RealLinearLoad.class)) return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
            else if (ToolUtils.arePaintablesAllOfClass(paintables, RealMoment.class)) return Image.getImage("select_cursor.png", "moments_layered_cursor.png");
            else if (ToolUtils.arePaintablesAllOfClass(paintables, RealDistributedLoad.class)) return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
            else return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
        }
        return Image.getImage("select_cursor.png");
    }

    /*******************************************************************************************************************************************************************/
    /* DIVERS                                                                                                                                                                  */
    /*******************************************************************************************************************************************************************/

    public ImageIcon getIcon() {
        return Image.getIcon("load_activation_icon.png");
    }

    public String getTooltip() {
        return Resource.getLabel("outil_activation_charge");
    }

    public String getHelpString() {
        return "";
    }

    public void load() {

    }

    public void unload() {

    }

    public boolean equals(Tool<?> anotherTool) {
        // This overloads rather than overrides Object.equals, so it is used only with a Tool-typed
        // argument; any instance of this class matches.
        return anotherTool instanceof LoadActivationTool;
    }

}
