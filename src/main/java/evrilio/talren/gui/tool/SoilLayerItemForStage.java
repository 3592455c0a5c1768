/*
 * Radio menu item that assigns one soil layer to a polygon within a given stage, and it is used in
 * the per-stage submenus of the project-level tool. It is selected when the stage already maps the
 * polygon to that layer, compared by reference. Only an unselected item applies an undoable
 * StageSoilLayerAffectationEdit and refreshes the frame, and it leaves the property panel
 * unchanged.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.StageSoilLayerAffectationEdit;

public class SoilLayerItemForStage extends JRadioButtonMenuItem
{
    private final Stage stage;
    private final SoilLayer soilLayer;
    private final Polygon polygon;
    
    public SoilLayerItemForStage(Stage stage, SoilLayer soilLayer, Polygon polygon)
    {
        super(soilLayer.getName(), new ImageIcon(soilLayer.getThumbnailIcon()), stage.getAffectedSoilLayerForPolygon(polygon) == soilLayer);
        
        this.stage = stage;
        this.soilLayer = soilLayer;
        this.polygon = polygon;
        if (!isSelected())
        {
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                        new StageSoilLayerAffectationEdit(polygon, stage, soilLayer).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });
        }
    }
}
