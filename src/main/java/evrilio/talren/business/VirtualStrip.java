/*
 * Represents one strip that is a member of a strip family. Selection is worked out by StripUtils:
 * the whole strip by default, or only the head. The tail point sits behind the anchor point, back
 * along the strip's angle by its length, which is the same rule nails use.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualStrip
   extends VirtualReinforcement<VirtualStrip, StripFamily>
   implements CompiledStrip {

   protected VirtualStrip(int index) {
      super(index);
   }

   @Override
   public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
      // The default selection covers the whole strip.
      return StripUtils.getSelectionBounds(
         this, paintInfo, StripSelectionType.ALL_THE_STRIP);
   }

   public SelectionBounds getSelectionBounds(
      PaintInfo paintInfo, StripSelectionType option) {
      return StripUtils.getSelectionBounds(
         this, paintInfo, option);
   }

   @Override
   public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
      // Head selection is the general selection with the JUST_THE_HEAD option.
      return
         getSelectionBounds(paintInfo, StripSelectionType.JUST_THE_HEAD);
   }

   @Override
   public String getClassName() {
      return Resource.getLabel("bande_de_famille");
   }

   @Override
   public Point2D getTailPoint() {
      // The angle goes from degrees to radians, and the tail is the point minus the length in that
      // direction. For example, point (0,0), length 3 and angle 0 give (-3,0).
      return new Point2D.Double(
         getPointX() - getLength()*
         Math.cos(getAngle()/180.*Math.PI),
         getPointY() - getLength()*
         Math.sin(getAngle()/180.*Math.PI));
   }
}
