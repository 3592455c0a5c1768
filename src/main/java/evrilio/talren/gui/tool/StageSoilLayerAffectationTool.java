/*
 * Polygon tool that assigns soil layers and activation within the project's current stage. A left
 * click on a polygon pops up a substratum item and one item per soil layer, all bound to the
 * current stage. A right click builds a context menu with project actions on empty space. On a
 * polygon, that menu holds the affectation submenu, an activation toggle and zoom. Unlike the
 * project-level tool, it has no delay after loading and does not change the property panel.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.PolygonActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class StageSoilLayerAffectationTool extends AbstractSoilLayerAffectationTool
{
    
    public void processMouseClicked(ToolContext<Polygon> toolContext)
    {
        // Both a polygon and a current stage are required, because the stage items dereference the
        // current stage in their constructors and cannot be built without one.
        if (toolContext.getSelectedPaintable() == null || ProjectUtils.getProject().getCurrentStage() == null)
        {
            return;
        }
        
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new StageSubstratumItem(toolContext.getSelectedPaintable()));
        popupMenu.addSeparator();
        for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
        {
            popupMenu.add(new StageSoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
        }
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x,
        toolContext.getPoint().getComponentPoint().y);
    }

    public void processMouseRightClicked(ToolContext<Polygon> toolContext)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        // No polygon under the cursor, so only the project title, the grid wizard and the zoom
        // reset are offered.
        if (toolContext.getSelectedPaintable() == null)
        {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet")+" \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            popupMenu.addSeparator();
            
            //modifier les parametres du maillage
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille")+"...", Image.getIcon("modify_grid_icon.png"), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    new AdvancedParametersWizard();
                }
            }));

            popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
                }
            }));
        }
        else
        {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("polygone")+" " + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // Without a current stage, the polygon menu keeps only its title and the zoom action,
            // for the same reason as the left-click guard.
            if (ProjectUtils.getProject().getCurrentStage() != null)
            {
            JMenu affectationMenu = new JMenu(Resource.getLabel("affecter_couche_sol2"));
            affectationMenu.setIcon(Image.getIcon("soil_layer_affectation_icon.png"));
            affectationMenu.add(new StageSubstratumItem(toolContext.getSelectedPaintable()));
            affectationMenu.addSeparator();
            for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
            {
                affectationMenu.add(new StageSoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
            }
            popupMenu.add(affectationMenu);
            
            
            // Label and icon both follow isPolygonEnabled: an enabled polygon gets the
            // deactivation entry, and a disabled one gets the activation entry.
            JMenuItem activationMenuItem = new JMenuItem(
                Resource.getLabel(ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "desactiver" : "activer"),
                Image.getIcon(ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable())
                ? "polygon_deactivation_icon.png" : "polygon_activation_icon.png"));
            // The polygon is captured as argument 0 when the menu is built, but the stage is read
            // again when the item is chosen.
            activationMenuItem.addActionListener( new ActionListenerWithArguments(new Object[] { toolContext.getSelectedPaintable() })
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The edit is applied with doo, the value it returns goes to the undo manager,
                    // and then the whole frame is refreshed.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonActivationEdit((Polygon) getArgument(0),
                        ProjectUtils.getProject().getCurrentStage()).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });
            popupMenu.add(activationMenuItem);
            }
            
            //zoomer sur le polygone
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
                }
            }));
        }
        // Opens at the click point, in paint-panel coordinates, for either branch.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x,
        toolContext.getPoint().getComponentPoint().y);
    }
    
    public boolean equals(Tool<?> anotherTool)
    {
        // Equality is by type only.
        return (anotherTool instanceof StageSoilLayerAffectationTool);
    }
    
    public void load()
    {
        // do nothing
    }

    public String getHelpString()
    {
        return ""; 
    }
}
