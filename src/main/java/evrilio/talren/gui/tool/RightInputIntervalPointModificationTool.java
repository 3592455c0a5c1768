/*
 * Builds the edit for the right point of an input interval on top of
 * AbstractPoint2DModificationTool. getEdit creates a RightInputIntervalPointModificationEdit for
 * the current stage's current situation at the given location. getToolClassToSelectAfterEdit names
 * LeftInputIntervalPointModificationTool as the tool to select after that edit. The remaining
 * members supply the icon, the tooltip and an empty help text.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.RightInputIntervalPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Tool used to modify the right point of input intervals.
 */
public class RightInputIntervalPointModificationTool extends AbstractPoint2DModificationTool {
    @Override
    public ImageIcon getIcon() {
        return Image.getIcon(new String[] { "modify_right_input_interval_point_icon.png" });
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_modification_point_droit_intervalle_entree_tip");
    }

    @Override
    protected TalrenEdit getEdit(Point2D location) {
        return new RightInputIntervalPointModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location);
    }

    @Override
    protected Class<? extends Tool<?>> getToolClassToSelectAfterEdit() {
        return LeftInputIntervalPointModificationTool.class;
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
