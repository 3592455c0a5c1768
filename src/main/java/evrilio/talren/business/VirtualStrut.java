/*
 * Represents one strut that is a member of a strut family. Selection is worked out by StrutUtils:
 * the whole strut by default, or only the head. Unlike nails and strips, the tail point is a fixed
 * 2 units ahead of the anchor along the angle and does not depend on a length.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualStrut
   extends VirtualReinforcement<VirtualStrut, StrutFamily>
   implements CompiledStrut {

   protected VirtualStrut(int index) {
      super(index);
   }

   @Override
   public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
      // The default selection covers the whole strut.
      return StrutUtils.getSelectionBounds(
         this, paintInfo, StrutSelectionType.ALL_THE_STRUT);
   }

   public SelectionBounds getSelectionBounds(
      PaintInfo paintInfo, StrutSelectionType option) {
      return StrutUtils.getSelectionBounds(
         this, paintInfo, option);
   }

   @Override
   public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
      // Head selection reuses the general method with the JUST_THE_HEAD option.
      return
         getSelectionBounds(paintInfo, StrutSelectionType.JUST_THE_HEAD);
   }

   @Override
   public String getClassName() {
      return Resource.getLabel("buton_de_famille");
   }

   @Override
   public Point2D getTailPoint() {
      // The offset is a constant 2.0 and is added, not subtracted. For example, point (0,0) with
      // angle 180 gives about (-2,0).
      return
         new Point2D.Double(
            getPointX() + 2.0*
            Math.cos(getAngle()/180.*Math.PI),
            getPointY() + 2.0*
            Math.sin(getAngle()/180.*Math.PI));
   }
}
