/*
 * Tool built on AbstractPoint2DModificationTool that moves a wall's reference point to the picked
 * location. The wall comes from the property panel's selection, or else from the graphical panel's
 * selected paintable when that is a wall.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.WallPropertyPanel;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.WallReferencePointModificationEdit;

public class WallReferencePointModificationTool extends AbstractPoint2DModificationTool {

	public ImageIcon getIcon() {
		return Image.getIcon("modify_wall_reference_point_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_reference_mur_tip");
	}
	
	protected TalrenEdit getEdit(Point2D location) {
		
		// This cast requires the property panel to be a WallPropertyPanel; any other panel type
		// throws here, outside the catch below.
		Wall selectedWall = ((WallPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).getSelectedWall();
		if (selectedWall == null)
			try {
				// A selected paintable that isn't a wall throws ClassCastException, which is
				// caught so that selectedWall stays null.
				selectedWall = (Wall) MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
			} catch (ClassCastException e) {
				// Do nothing
			}
		
		if (selectedWall != null)
			return new WallReferencePointModificationEdit(selectedWall, location);
		
		// With no wall from either source, no edit is produced.
		return null;
		
	}
	
	public String getHelpString() {
		return "";
	}
	
}
