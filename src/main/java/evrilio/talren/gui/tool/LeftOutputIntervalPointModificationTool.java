package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.LeftOutputIntervalPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * A tool which lets the user modify the left point of the output interval in the current situation.
 *
 */
public class LeftOutputIntervalPointModificationTool extends AbstractPoint2DModificationTool {

   /** {@inheritDoc} */
   @Override
   public ImageIcon getIcon() {

      // Icon specific to editing the left output interval point.
      return Image.getIcon("modify_left_output_interval_point_icon.png");
   }


   /** {@inheritDoc} */
   @Override
   public String getTooltip() {

      // Tooltip text is looked up in the localized resource labels by this key.
      return Resource.getLabel("outil_modification_point_gauche_intervalle_sortie_tip");
   }


   /** {@inheritDoc} */
   @Override
   protected TalrenEdit getEdit(final Point2D location) {

      // The edit always targets the current situation of the current stage at the moment it is
      // built.
      return new LeftOutputIntervalPointModificationEdit(
         ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location);
   }


   /** {@inheritDoc} */
   @Override
   protected Class<? extends Tool<?>> getToolClassToSelectAfterEdit() {

      // After the left point is set, the right-point tool is selected next, so both ends of the
      // output interval are entered in sequence.
      return RightOutputIntervalPointModificationTool.class;
   }


   /** {@inheritDoc} */
   @Override
   public String getHelpString() {

      // TODO [HELP] Implement LeftOutputIntervalPointModificationTool#getHelpString()
      return "";
   }
}
