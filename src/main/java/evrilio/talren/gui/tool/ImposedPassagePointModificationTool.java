/*
 * Supplies the icon, tooltip and edit for a point-modification tool whose mouse handling comes
 * from AbstractPoint2DModificationTool. The edit moves the imposed passage point of the current
 * stage's current situation.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ImposedPassagePointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

public class ImposedPassagePointModificationTool extends
		AbstractPoint2DModificationTool {

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_imposed_passage_point_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_passage_impose_tip");
	}

	@Override
	protected TalrenEdit getEdit(Point2D location) {
		// The current situation is read each time an edit is built, not when the tool is created.
		return new ImposedPassagePointModificationEdit(ProjectUtils
				.getProject().getCurrentStage().getCurrentSituation(), location);
	}

	@Override
	public String getHelpString() {
		return "";
	}
}
