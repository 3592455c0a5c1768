/*
 * Lets the user switch reinforcements, loads, polygons and walls on or off for the project's
 * current stage, and also pans and zooms the drawing. A left click toggles the selected item. A
 * right click opens a context menu with the same toggle plus extra actions. Dragging pans the view
 * and the wheel zooms it. Each toggle is built as an undoable edit, applied with doo(), registered
 * with the main frame's undo manager, and followed by a full view update. getSelectablePaintables
 * decides what sits under the pointer, and getCursorImage reuses it to preview the effect of a
 * click. The only mutable state is lastDragPoint: drag events set it, the drop event clears it,
 * and the cursor logic reads it.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Activable;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.undo.PolygonActivationEdit;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;
import evrilio.talren.gui.undo.WallActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class MixedActivationTool implements Tool<Activable>
{
   /**
    * Component-space position of the previous drag event, or null when no drag is in progress;
    * while it is non-null, getCursorImage shows the move cursor.
    */
   private Point lastDragPoint = null;
   public MixedActivationTool()
   {
   }
   
   public void load()
   {
   }
   
   public void unload()
   {
   }
   
   /**
    * Clicking empty space does nothing; otherwise the selected item's activation in the current
    * stage is flipped through the edit class matching its type.
    */
   public void processMouseClicked(final ToolContext<Activable> toolContext)
   {
      if (toolContext.getSelectedPaintable() == null)
      {
         return;
      }
      
      // The instanceof checks run in the same priority order that getSelectablePaintables uses,
      // and anything that is not a reinforcement, load or polygon reaches the final branch and is
      // cast to Wall, so the selection must be one of those four kinds.
      if (toolContext.getSelectedPaintable() instanceof CompiledReinforcement)
      {
         // doo() applies the edit and returns the edit to register, so the change is already made
         // when it lands on the undo stack.
         MainFrame.getMainFrame().getUndoManager().addEdit((new ReinforcementActivationEdit(
               (CompiledReinforcement) toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage())).doo());
      }
      else if (toolContext.getSelectedPaintable() instanceof CompiledLoad)
      {
         MainFrame.getMainFrame().getUndoManager().addEdit(
               (new LoadActivationEdit((CompiledLoad) toolContext.getSelectedPaintable(),
                     ProjectUtils.getProject().getCurrentStage())).doo());
      }
      else if (toolContext.getSelectedPaintable() instanceof Polygon)
      {
         MainFrame.getMainFrame().getUndoManager().addEdit((new PolygonActivationEdit((Polygon) toolContext
               .getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage())).doo());
      }
      else
      {
         MainFrame.getMainFrame().getUndoManager().addEdit((new WallActivationEdit((Wall) toolContext
               .getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage())).doo());
      }

      // Redraws every view once, after the edit is registered, so the canvas and any other panels
      // show the new activation state.
      MainFrame.getMainFrame().updateAll();
   }
   
   public void processMouseDoubleClicked(final ToolContext<Activable> toolContext)
   {
   }

   /**
    * With nothing selected the menu offers project-level actions: a title, grid parameters and
    * zoom reset. With a selection it shows a type-specific header and toggle when a stage exists,
    * plus "zoom to" in every case.
    */
   public void processMouseRightClicked(final ToolContext<Activable> toolContext)
   {
      JPopupMenu popupMenu = new JPopupMenu();
      if (toolContext.getSelectedPaintable() == null)
      {
         popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \""
               + ProjectUtils.getProject().getCalculationTitle() + "\""));
         popupMenu.addSeparator();
         popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...",
               Image.getIcon("modify_grid_icon.png"), new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     new AdvancedParametersWizard();
                  }
               }));
         popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image
               .getIcon("zoom_init_icon.png"), new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
            }
         }));
      }
      else
      {
         // Without a current stage the enabled state cannot be queried, so the header and toggle
         // are skipped and only the "zoom to" item is shown for the selection.
         if (ProjectUtils.getProject().getCurrentStage() != null) {
         if (toolContext.getSelectedPaintable() instanceof CompiledReinforcement)
         {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("renforcement") + " "
                  + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            CompiledReinforcement compiledReinforcement = (CompiledReinforcement) toolContext.getSelectedPaintable();
            // The label and the icon come from the same enabled query: when the item is enabled
            // the entry reads "desactiver" with the deactivation icon, otherwise "activer". The
            // state is looked up by the group's signature when the reinforcement belongs to a
            // group, else by its own, so all members of a group share one state.
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(ProjectUtils.getProject()
                  .getCurrentStage().isReinforcementEnabled(
                        compiledReinforcement.getGroup() == null ? compiledReinforcement.getSignature() : compiledReinforcement
                              .getGroup().getSignature()) ? "desactiver" : "activer"), Image
                  .getIcon(ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                        compiledReinforcement.getGroup() == null ? compiledReinforcement.getSignature() : compiledReinforcement
                              .getGroup().getSignature()) ? "reinforcement_deactivation_icon.png"
                        : "reinforcement_activation_icon.png"));
            // The selected paintable is handed to the listener when the menu is built, and
            // getArgument(0) reads it back when the item is clicked.
            activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable())
            {
               public void actionPerformed(ActionEvent e)
               {
                  // The current stage is fetched again at click time rather than captured when the
                  // menu was built.
                  MainFrame.getMainFrame().getUndoManager().addEdit(
                        (new ReinforcementActivationEdit((CompiledReinforcement) getArgument(0), ProjectUtils.getProject()
                              .getCurrentStage())).doo());

                  MainFrame.getMainFrame().updateAll();
               }
            });
            popupMenu.add(activationMenuItem);
         }
         else if (toolContext.getSelectedPaintable() instanceof CompiledLoad)
         {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("surcharge") + " "
                  + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            CompiledLoad compiledLoad = (CompiledLoad) toolContext.getSelectedPaintable();
            // Loads follow the same rule as reinforcements: the group signature decides the
            // enabled state when a group exists, the load's own signature otherwise.
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(ProjectUtils.getProject()
                  .getCurrentStage().isLoadEnabled(
                        compiledLoad.getGroup() == null ? compiledLoad.getSignature() : compiledLoad.getGroup()
                              .getSignature()) ? "desactiver" : "activer"), Image
                  .getIcon(ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
                        compiledLoad.getGroup() == null ? compiledLoad.getSignature() : compiledLoad.getGroup()
                              .getSignature()) ? "load_deactivation_icon.png" : "load_activation_icon.png"));
            activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable())
            {
               public void actionPerformed(ActionEvent e)
               {
                  MainFrame.getMainFrame().getUndoManager().addEdit(
                        (new LoadActivationEdit((CompiledLoad) getArgument(0), ProjectUtils.getProject()
                              .getCurrentStage())).doo());
                  MainFrame.getMainFrame().updateAll();
               }
            });
            popupMenu.add(activationMenuItem);
         }
         else if (toolContext.getSelectedPaintable() instanceof Polygon)
         {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("polygone") + " "
                  + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // Polygons are looked up by the polygon object itself, not by a signature, so they
            // have no group-level state here.
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(ProjectUtils.getProject()
                  .getCurrentStage().isPolygonEnabled((Polygon) toolContext.getSelectedPaintable()) ? "desactiver" : "activer"),
                  Image.getIcon(ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(
                        (Polygon) toolContext.getSelectedPaintable()) ? "polygon_deactivation_icon.png"
                        : "polygon_activation_icon.png"));
            activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable())
            {
               public void actionPerformed(ActionEvent e)
               {
                  MainFrame.getMainFrame().getUndoManager().addEdit(
                        (new PolygonActivationEdit((Polygon) getArgument(0), ProjectUtils.getProject()
                              .getCurrentStage())).doo());

                  MainFrame.getMainFrame().updateAll();
               }
            });
            popupMenu.add(activationMenuItem);
            // Soil-layer assignment submenu: a substratum entry first, then a separator, then one
            // entry per soil layer of the project in list order, each given the selected polygon.
            JMenu affectationMenu = new JMenu(Resource.getLabel("affecter_couche_sol2"));
            affectationMenu.setIcon(Image.getIcon("soil_layer_affectation_icon.png"));
            affectationMenu.add(new StageSubstratumItem((Polygon) toolContext.getSelectedPaintable()));
            affectationMenu.addSeparator();
            for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
            {
               affectationMenu.add(new StageSoilLayerItem(soilLayer, (Polygon) toolContext.getSelectedPaintable()));
            }
            popupMenu.add(affectationMenu);
         }
         else
         {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("mur") + " "
                  + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // Walls, like polygons, are queried by object; the label and icon again follow the
            // same isWallEnabled result.
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(ProjectUtils.getProject()
                  .getCurrentStage().isWallEnabled((Wall) toolContext.getSelectedPaintable()) ? "desactiver" : "activer"), Image
                  .getIcon(ProjectUtils.getProject().getCurrentStage().isWallEnabled((Wall) toolContext.getSelectedPaintable()) ? "wall_deactivation_icon.png"
                        : "wall_activation_icon.png"));
            activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable())
            {
               public void actionPerformed(ActionEvent e)
               {
                  MainFrame.getMainFrame().getUndoManager().addEdit(
                        (new WallActivationEdit((Wall) getArgument(0), ProjectUtils.getProject().getCurrentStage())).doo());
                  MainFrame.getMainFrame().updateAll();
               }
            });
            popupMenu.add(activationMenuItem);
         }
         }

         // Added for any selection, even when there is no current stage and the toggle was
         // skipped.
         popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image
               .getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
            }
         }));
      }

      // The menu opens on the paint panel at the click's component coordinates, not at model
      // coordinates.
      popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint()
            .getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
   }
   
   /**
    * Pans by the pointer's movement since the previous event. The first event of a drag measures
    * from the initial press point, because lastDragPoint is still null then.
    */
   public void processMouseDragged(final ToolContext<Activable> toolContext)
   {
      if (lastDragPoint == null)
      {
         lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
      }

      // Screen pixels are divided by the zoom factor to get model units, and the sign makes the
      // drawing follow the mouse. Example: last x 100, current x 130, zoom 2 gives -(100-130)/2 =
      // +15.
      MainFrame.getMainFrame().getGraphicalPanel().translate(
            -(lastDragPoint.getX() - toolContext.getCurrentPoint().getComponentPoint().getX())
                  / toolContext.getPaintInfo().getZoomFactor(),
            -(lastDragPoint.getY() - toolContext.getCurrentPoint().getComponentPoint().getY())
                  / toolContext.getPaintInfo().getZoomFactor());

      // Storing the current point makes each event move only by its own delta; reusing the press
      // point would add up the displacement again on every event.
      lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
   }
   
   public void processMouseDropped(final ToolContext<Activable> toolContext)
   {
      // Clearing the point ends the drag: the next drag starts from its own press point, and the
      // cursor returns to normal.
      lastDragPoint = null;
   }
   
   /**
    * A negative rotation zooms in by 1.1 per notch, centred on the pointer; a positive rotation
    * zooms out by the inverse, centred on the paint zone. Example: rotation -2 gives 1.1² = 1.21,
    * rotation 1 gives 1/1.1 ≈ 0.909.
    */
   public void processMouseWheelMoved(final ToolContext<Activable> toolContext)
   {
      if (toolContext.getWheelRotation() < 0)
      {
         MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
               toolContext.getPoint().getComponentPoint());
      }
      else
      {
         // Integer division puts the zoom-out anchor at the middle of the paint zone, rounded down
         // for odd sizes.
         Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
         MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
               new Point(panelDimension.width / 2, panelDimension.height / 2));
      }
   }
   
   public boolean processKeyEvent(final ToolContext<Activable> toolContext)
   {
      // No key is handled, so false is returned for every event.
      return false;
   }
   
   public void processSelection(final ToolContext<Activable> toolContext)
   {
      
   }
   
   /**
    * Returns the activable items under the pointer, all from a single category. If the previously
    * selected item still contains the point, it alone is returned, which keeps a selection stable
    * where items overlap. Otherwise reinforcements, then loads, then polygons, then walls are
    * tested, and the first category with any hit is returned. Hits are tested in model coordinates
    * against bounds computed for the current paint info.
    */
   public Activable[] getSelectablePaintables(final ToolContext<Activable> toolContext)
   {
      if (toolContext.getPreviouslySelectedPaintable() != null
            && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(
                  toolContext.getPoint().getRealPoint()))
      {
         return new Activable[] { toolContext.getPreviouslySelectedPaintable() };
      }

      // One list serves all four categories; it is still empty whenever a later loop starts,
      // because any hit returns before the next loop.
      List2<Activable> paintables = new SmartList<Activable>();
      for (CompiledReinforcement compiledReinforcement : ProjectUtils.getProject().getCompiledReinforcements())
      {
         if (compiledReinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(
               toolContext.getPoint().getRealPoint()))
         {
            paintables.add(compiledReinforcement);
         }
      }

      if (!paintables.isEmpty())
      {
         return paintables.toArray(new Activable[paintables.size()]);
      }

      for (CompiledLoad compiledLoad : ProjectUtils.getProject().getCompiledLoads())
      {
         if (compiledLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
         {
            paintables.add(compiledLoad);
         }
      }

      if (!paintables.isEmpty())
      {
         return paintables.toArray(new Activable[paintables.size()]);
      }

      for (Polygon polygon : ProjectUtils.getProject().getPolygons())
      {
         if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
         {
            paintables.add(polygon);
         }
      }

      if (!paintables.isEmpty())
      {
         return paintables.toArray(new Activable[paintables.size()]);
      }

      for (Wall wall : ProjectUtils.getProject().getWalls())
      {
         if (wall.getSelectionBounds(toolContext.getPaintInfo()).contains(
               toolContext.getPoint().getRealPoint()))
         {
            paintables.add(wall);
         }
      }

      if (!paintables.isEmpty())
      {
         return paintables.toArray(new Activable[paintables.size()]);
      }

      // Nothing under the pointer yields an empty array, never null.
      return new Activable[] {};
   }
   
   public boolean shouldRemainSelected(final Paintable paintable)
   {
      // Any activable item keeps its selection, whatever its concrete type.
      return paintable instanceof Activable;
   }
   
   public boolean shouldUpdateSelectionWhenStartingDrag()
   {
      return false;
   }
   
   public void paint(final ToolContext<Activable> toolContext)
   {
      
   }
   
   /**
    * The move cursor takes precedence while dragging or while Ctrl is held; isMainFrameInitialized
    * is checked before getMainFrame is used.
    */
   public BufferedImage getCursorImage(final ToolContext<Activable> toolContext)
   {
      if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
      {
         return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
      }

      // Hit testing reuses getSelectablePaintables with a context derived from the current one,
      // and runs even when no stage exists.
      Paintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(
            toolContext, true).buildForGetSelectablePaintables());
      // Without a current stage nothing can be toggled, so the plain select cursor is returned.
      if (ProjectUtils.getProject().getCurrentStage() == null)
      {
         return Image.getImage("select_cursor.png");
      }
      else if (selectablePaintables.length == 1)
      {
         // A single hit gives three layers: the base cursor, an overlay showing what a click would
         // do, and the item-type icon. Enabled items show the deactivation overlay and disabled
         // ones the activation overlay. Reinforcement kinds query isReinforcementEnabled and load
         // kinds isLoadEnabled, keyed by group signature when grouped.
         if (selectablePaintables[0] instanceof RealAnchor)
         {
            RealAnchor anchor = (RealAnchor) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                     anchor.getGroup() == null ? anchor.getSignature() : anchor.getGroup().getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "anchor_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "anchor_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof RealNail)
         {
            RealNail nail = (RealNail) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                     nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "nail_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "nail_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof RealStrip)
         {
            RealStrip strip = (RealStrip) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                     strip.getGroup() == null ? strip.getSignature() : strip.getGroup().getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "strip_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "strip_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof RealStrut)
         {
            RealStrut strut = (RealStrut) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                     strut.getGroup() == null ? strut.getSignature() : strut.getGroup().getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "strut_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "strut_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof RealLinearLoad)
         {
            RealLinearLoad linearLoad = (RealLinearLoad) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
                     linearLoad.getGroup() == null ? linearLoad.getSignature() : linearLoad.getGroup().getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "linear_load_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "linear_load_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof RealMoment)
         {
            RealMoment moment = (RealMoment) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
                     moment.getGroup() == null ? moment.getSignature() : moment.getGroup().getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "moment_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "moment_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof RealDistributedLoad)
         {
            RealDistributedLoad distributedLoad = (RealDistributedLoad) selectablePaintables[0];
               if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
                     distributedLoad.getGroup() == null ? distributedLoad.getSignature() : distributedLoad.getGroup()
                           .getSignature()))
               {
                  return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                        "distributed_load_layered_cursor.png");
               }
               else
               {
                  return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                        "distributed_load_layered_cursor.png");
               }
         }
         else if (selectablePaintables[0] instanceof Polygon)
         {
            if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled((Polygon) selectablePaintables[0]))
            {
               return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                     "polygon_layered_cursor.png");
            }
            else
            {
               return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                     "polygon_layered_cursor.png");
            }
         }
         else if (selectablePaintables[0] instanceof Wall)
         {
            if (ProjectUtils.getProject().getCurrentStage().isWallEnabled((Wall) selectablePaintables[0]))
            {
               return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png",
                     "wall_layered_cursor.png");
            }
            else
            {
               return Image.getImage("select_cursor.png", "activation_layered_cursor.png",
                     "wall_layered_cursor.png");
            }
         }
      }
      else if (selectablePaintables.length > 1)
      {
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class))
         {
            return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class))
         {
            return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class))
         {
            return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class))
         {
            return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealLinearLoad.class))
         {
            return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealMoment.class))
         {
            return Image.getImage("select_cursor.png", "moments_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealDistributedLoad.class))
         {
            return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
         }
         
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Wall.class))
         {
            return Image.getImage("select_cursor.png", "walls_layered_cursor.png");
         }
         
         return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
      }
      
      // Reached when nothing is hit, or when a single hit matches none of the classes tested
      // above.
      return Image.getImage("select_cursor.png");
   }
   
   public ImageIcon getIcon()
   {
      return Image.getIcon("activation_icon.png");
   }
   
   public String getTooltip()
   {
      return Resource.getLabel("outil_activation");
   }
   
   /**
    * Any two instances of this tool compare equal; this method takes a Tool<?> parameter, so it is
    * chosen only where the argument's static type is a Tool.
    */
   public boolean equals(final Tool<?> anotherTool)
   {
      return anotherTool instanceof MixedActivationTool;
   }
   
   public String getHelpString()
   {
      // Returns an empty help text rather than null.
      return "";
   }
}
