/*
 * Tool built on AbstractPoint2DModificationTool whose edit sets the first base point of the
 * current stage's current situation from a picked location.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.WallBasePoint1ModificationEdit;

public class WallBasePoint1ModificationTool extends AbstractPoint2DModificationTool {

	public ImageIcon getIcon() {
		return Image.getIcon("modify_wall_base_point_1_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_base_1_mur_tip");
	}
	
	protected TalrenEdit getEdit(Point2D location) {
		// Only the location's Y is used. The situation is read when the edit is made, so a current
		// stage must exist then.
		return new WallBasePoint1ModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location.getY());
	}
	
	public String getHelpString() {
		return "";
	}
	
}
