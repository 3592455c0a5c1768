/*
 * Represents one nail that is a member of a nail family. Selection is worked out by NailUtils: it
 * covers the whole nail by default, and the head alone when a head selection is asked for. The
 * tail point lies behind the anchor point, back along the nail's angle by its length.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualNail
   extends VirtualReinforcement<VirtualNail, NailFamily>
   implements CompiledNail {

   protected VirtualNail(int index) {
      super(index);
   }

   @Override
   public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
      // The default selection is the whole nail.
      return NailUtils.getSelectionBounds(
         this, paintInfo, NailSelectionType.ALL_THE_NAIL);
   }

   public SelectionBounds getSelectionBounds(
      PaintInfo paintInfo, NailSelectionType option) {
      return NailUtils.getSelectionBounds(
         this, paintInfo, option);
   }

   @Override
   public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
      // Head selection is the JUST_THE_HEAD option passed to the general selection method.
      return
         getSelectionBounds(paintInfo, NailSelectionType.JUST_THE_HEAD);
   }

   @Override
   public String getClassName() {
      return Resource.getLabel("clou_de_famille");
   }

   @Override
   public Point2D getTailPoint() {
      // The tail is the point minus the length along the angle, which is converted from degrees to
      // radians. For example, point (10,5), length 4 and angle 0 give (6,5), while angle 90 gives
      // about (10,1).
      return
         new Point2D.Double(
            getPointX() - getLength()*
            Math.cos(getAngle()/180.*Math.PI),
            getPointY() - getLength()*
            Math.sin(getAngle()/180.*Math.PI));
   }
   
}
