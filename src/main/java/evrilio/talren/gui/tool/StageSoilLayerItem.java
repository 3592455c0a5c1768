/*
 * Radio menu item that assigns one soil layer to a polygon in whichever stage is current.
 * Construction requires a current stage, since it is dereferenced to decide whether the layer is
 * already affected, compared by reference. The stage is looked up again when the item is chosen,
 * so the edit targets the stage that is current at that moment. Only unselected items carry this
 * undoable StageSoilLayerAffectationEdit, which is followed by a full refresh.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.StageSoilLayerAffectationEdit;

public class StageSoilLayerItem extends JRadioButtonMenuItem
{
    private final SoilLayer soilLayer;
    
    private final Polygon polygon;
    
    public StageSoilLayerItem(SoilLayer soilLayer, Polygon polygon)
    {
        super(soilLayer.getName(), new ImageIcon(soilLayer.getThumbnailIcon()), 
            ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(polygon) == soilLayer);
        
        this.soilLayer = soilLayer;
        this.polygon = polygon;
        
        if (!this.isSelected())
        {
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                        new StageSoilLayerAffectationEdit(polygon, ProjectUtils.getProject().getCurrentStage(), soilLayer).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });
        }
    }
}
