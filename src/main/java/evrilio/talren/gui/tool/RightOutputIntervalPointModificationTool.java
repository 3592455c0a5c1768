/*
 * Builds the edit for the right point of an output interval on top of
 * AbstractPoint2DModificationTool. getEdit creates a RightOutputIntervalPointModificationEdit for
 * the current stage's current situation at the given location. getToolClassToSelectAfterEdit names
 * LeftOutputIntervalPointModificationTool as the tool to select after that edit. The remaining
 * members supply the icon, the tooltip and an empty help text.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.RightOutputIntervalPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Tool used to modify the right point of output intervals.
 */
public class RightOutputIntervalPointModificationTool extends AbstractPoint2DModificationTool {
    @Override
    public ImageIcon getIcon() {
        return Image.getIcon(new String[] { "modify_right_output_interval_point_icon.png" });
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_modification_point_droit_intervalle_sortie_tip");
    }

    @Override
    protected TalrenEdit getEdit(Point2D location) {
        return new RightOutputIntervalPointModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location);
    }

    @Override
    protected Class<? extends Tool<?>> getToolClassToSelectAfterEdit() {
        return LeftOutputIntervalPointModificationTool.class;
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
