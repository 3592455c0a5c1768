/*
 * Radio menu item that assigns one soil layer to a polygon at project level. It starts selected
 * when that layer, compared by reference, is the polygon's current affectation. Only unselected
 * items get a listener. That listener applies a SoilLayerAffectationEdit, registers it with the
 * undo manager, shows the property panel of the chosen layer and refreshes the frame.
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
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;

public class SoilLayerItem extends JRadioButtonMenuItem
{
    private final SoilLayer soilLayer;
    private final Polygon polygon;
    
    public SoilLayerItem(SoilLayer soilLayer, Polygon polygon)
    {
        super(soilLayer.getName(), new ImageIcon(soilLayer.getThumbnailIcon()), ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon) == soilLayer);
        this.soilLayer = soilLayer;
        this.polygon = polygon;
        // A selected item has no listener, so picking the layer already assigned creates no edit.
        if (!isSelected())
        {
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAffectationEdit(polygon, soilLayer).doo());
                    MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(
                        SoilLayerItem.this.soilLayer)));
                    MainFrame.getMainFrame().updateAll();
                }
            });
        }
    }
}
