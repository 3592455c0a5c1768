/*
 * Polygon tool that assigns soil layers at project level through popup menus. A left click on a
 * polygon shows the property panel of its affected layer and a popup of radio items, with
 * substratum first and then each project soil layer. A right click opens a context menu whose
 * content depends on whether a polygon is under the cursor. Each item applies its own undoable
 * edit, so the tool only builds the menus. load records a timestamp that processMouseClicked uses
 * to drop clicks arriving within 400 ms of the tool being loaded.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class SoilLayerAffectationTool extends AbstractSoilLayerAffectationTool
{
    
    /**
     * Set at construction so the 400 ms window also applies before load is first called.
     */
    private long lastLoadTime = System.currentTimeMillis();
    
    public void processMouseClicked(ToolContext<Polygon> toolContext)
    {        
        long nowTime = System.currentTimeMillis();
        // Example: if the tool is loaded at 1000 ms, a click at 1300 ms gives 300 and is dropped,
        // while a click at 1400 ms gives 400, which is not below the limit, so it is handled.
        if ((nowTime - lastLoadTime) < 400)
        {
            // ignore clicks arriving right after the tool was loaded
            return;
        }
        
        // A click that hit no polygon does nothing, and the property panel is not updated.
        if (toolContext.getSelectedPaintable() == null)
        {
            return;
        }
        
        // show the property panel of the affected soil layer
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(
            ProjectUtils.getProject().getAffectedSoilLayerForPolygon(toolContext.getSelectedPaintable()))));
        
        // Each item preselects itself from the polygon's current affectation, and choosing the one
        // already selected has no effect because it carries no listener.
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new SubstratumItem(toolContext.getSelectedPaintable()));
        popupMenu.addSeparator();
        for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
        {
            popupMenu.add(new SoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
        }
        
        // The popup opens at the click position, in paint-panel component coordinates.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x,
        toolContext.getPoint().getComponentPoint().y);
        
    }
    
    public void processMouseRightClicked(ToolContext<Polygon> toolContext)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        // No polygon under the cursor, so the menu offers project-level actions under a title
        // built from the calculation title.
        if (toolContext.getSelectedPaintable() == null)
        {
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet")+" \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            popupMenu.addSeparator();
            
            // modify grid
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille")+"...", Image.getIcon("modify_grid_icon.png"), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The wizard is only constructed here, and no reference to it is kept.
                    new AdvancedParametersWizard();
                }
            }));

            // reinit zoom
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
            // show the property panel of the affected soil layer
            MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(
                ProjectUtils.getProject().getAffectedSoilLayerForPolygon(toolContext.getSelectedPaintable()))));
            
            // On a polygon, the menu is titled with the polygon name, and the property panel has
            // already been switched above.
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("polygone")+" " + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // Holds the same substratum and soil layer items as the left-click popup.
            JMenu affectationMenu = new JMenu(Resource.getLabel("affecter_couche_sol2"));
            affectationMenu.setIcon(Image.getIcon("soil_layer_affectation_icon.png"));
            affectationMenu.add(new SubstratumItem(toolContext.getSelectedPaintable()));
            affectationMenu.addSeparator();
            for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
            {
                affectationMenu.add(new SoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
            }
            popupMenu.add(affectationMenu);
            
            // Per-stage submenus exist only when the project has at least one stage, and the items
            // in each stage's submenu read and change that stage's affectation.
            if (ProjectUtils.getProject().getStageCount() > 0)
            {
                JMenu stageAffectationMenu = new JMenu(Resource.getLabel("affecter_couche_sol_dans_phases"));
                stageAffectationMenu.setIcon(Image.getIcon("stage1_icon.png", "soil_layer_affectation_icon.png"));
                for (Stage stage : ProjectUtils.getProject().getStages())
                {
                    JMenu stageMenu = new JMenu(Resource.getLabel("phase")+" \""+stage.getName()+"\"");
                    stageMenu.add(new SubstratumItemForStage(stage, toolContext.getSelectedPaintable()));
                    stageMenu.addSeparator();
                    for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
                    {
                        stageMenu.add(new SoilLayerItemForStage(stage, soilLayer, toolContext.getSelectedPaintable()));
                    }
                    stageAffectationMenu.add(stageMenu);
                }
                
                // the stage affectation menu is shown disabled
                stageAffectationMenu.setEnabled(false);
                
                popupMenu.add(stageAffectationMenu);
            }
            
            // zoom to selected polygon
            popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
                }
            }));
        }
        // Both branches share this call, so the menu opens at the click point whatever it
        // contains.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x,
        toolContext.getPoint().getComponentPoint().y);
    }
    
    public boolean equals(Tool<?> anotherTool)
    {
        // Any instance of this class counts as equal whatever its state, including lastLoadTime.
        return (anotherTool instanceof SoilLayerAffectationTool);
    }
    
    public void load()
    {
        // Restarts the 400 ms window during which processMouseClicked ignores clicks.
        lastLoadTime = System.currentTimeMillis();
    }
    
    public String getHelpString()
    {
        return ""; 
    }
    
}
