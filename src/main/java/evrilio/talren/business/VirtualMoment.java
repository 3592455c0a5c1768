/*
 * Represents one moment that is a member of a moment family, addressed by its index. Graphical and
 * selection bounds are both worked out by MomentUtils, which receives this object. Unlike linear
 * loads, selection takes no option and always covers the whole moment. The display name is a
 * localized label, and point coordinates are read from getPoint().
 */
package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualMoment
   extends VirtualLoad<VirtualMoment, MomentFamily>
   implements CompiledMoment {

   //******************** Constructor ************************

   protected VirtualMoment(final int index) {
      super(index);
   }

   //******************** Methods ***************************

   //************************************************************
   //************************ Geometry **************************
   //************************************************************

   @Override
   public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
      // Bounds are computed by MomentUtils from this moment and the current paint settings.
      return MomentUtils.getGraphicalBounds(this, paintInfo);
   }

   //******************** Selectable *****************************

   @Override
   public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
      // There is no partial selection for moments, so no selection type is passed.
      return MomentUtils.getSelectionBounds(this, paintInfo);
   }

   //************************************************************
   //************************** Tree ****************************
   //************************************************************

   @Override
   public String getClassName() {
      // The label comes from a resource key rather than literal text.
      return Resource.getLabel("moment_de_famille");
   }

   //************************************************************
   //************************ Calculable ************************
   //************************************************************

   //******************** Force application point *************************

   @Override
   public double getPointX() {
      // Both coordinates come from the same Point2D returned by getPoint().
      return getPoint().getX();
   }

   @Override
   public double getPointY() {
      return getPoint().getY();
   }
}
