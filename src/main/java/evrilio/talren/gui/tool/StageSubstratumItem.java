/*
 * Radio menu item that marks a polygon as substratum in the current stage, meaning no soil layer
 * is affected. It is selected when the current stage returns null for the polygon, and only then
 * does it have no listener. Otherwise, choosing it applies an undoable
 * StageSoilLayerAffectationEdit with a null layer, for the stage current at that time, and then
 * refreshes.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.StageSoilLayerAffectationEdit;

public class StageSubstratumItem extends JRadioButtonMenuItem
{
    private final Polygon polygon;
    
    public StageSubstratumItem(Polygon polygon)
    {
        super(Resource.getLabel("substratum"), ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(polygon) == null);
        
        this.polygon = polygon;
        
        if (!this.isSelected())
        {
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                        new StageSoilLayerAffectationEdit(polygon, ProjectUtils.getProject().getCurrentStage(), null).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });
        }
    }
}
