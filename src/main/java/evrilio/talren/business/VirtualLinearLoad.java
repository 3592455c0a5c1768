/*
 * Represents one linear load that is a member of a linear load family, addressed by its index in
 * that family. Bounds and selection are worked out by LinearLoadUtils, which receives this object.
 * The tail point of the drawn arrow is computed here from the load's point, angle and intensity,
 * scaled against the largest absolute linear intensity. Point coordinates always come from
 * getPoint().
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualLinearLoad
    extends VirtualLoad<VirtualLinearLoad, LinearLoadFamily>
    implements CompiledLinearLoad {

   //******************** Constructor ************************

   protected VirtualLinearLoad(final int index) {
      super(index);
   }

   //******************** Methods ***************************

   //************************************************************
   //************************ Geometry **************************
   //************************************************************

   @Override
   public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
      return LinearLoadUtils.getGraphicalBounds(this, paintInfo);
   }

   @Override
   public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
      // The single-argument form always selects the whole load through the ALL_THE_LINEAR_LOAD
      // option.
      return LinearLoadUtils.getSelectionBounds(
         this, paintInfo, LinearLoadSelectionType.ALL_THE_LINEAR_LOAD);
   }

   /**
    * Lets callers select only part of the load by passing a LinearLoadSelectionType other than the
    * whole-load default.
    */
   public SelectionBounds getSelectionBounds(
      final PaintInfo paintInfo, final LinearLoadSelectionType option) {
      return LinearLoadUtils.getSelectionBounds(this, paintInfo, option);
   }

   //************************************************************
   //************************* Tree *****************************
   //************************************************************

   @Override
   public String getClassName() {
      // The display name is a localized label looked up by resource key, not literal text.
      return Resource.getLabel("surcharge_lineaire_de_famille");
   }

   //************************************************************
   //*********************** Calculable *************************
   //************************************************************

   @Override
   public Point2D getTailPoint(final PaintInfo paintInfo) {

      // The arrow length is the project's pixel length divided by the zoom factor and scaled by q
      // over the largest absolute q. Dividing by the zoom keeps the arrow the same size on screen
      // at every zoom. For example, with a pixel length 50, zoom 2, q 10 and largest 20, the
      // length is 50/2*10/20 = 12.5, so angle 0 gives (x+12.5, y).
      final double zoomFactor = paintInfo.getZoomFactor();
      final double greatestQ =
         LinearLoadUtils.getMaximumAbsoluteLinearQ();
      final double realQ = getQ();

      // The angle is held in degrees and converted to radians here. A negative q flips the tail to
      // the opposite side of the point.
      return
         new Point2D.Double(
            getPointX() +
            getFamily().getProject().
               getLinearLoadPixelLength()/zoomFactor*
            realQ/greatestQ*Math.cos(getAngle()*Math.PI/180.0),
            getPointY() +
            getFamily().getProject().
               getLinearLoadPixelLength()/zoomFactor*
            realQ/greatestQ*Math.sin(getAngle()*Math.PI/180.0));
   }

   @Override
   public double getAbsoluteQ() {
      // Only the magnitude is returned, so a q of -3 gives 3.
      return Math.abs(getQ());
   }

   //******************** Others ***********************************

   @Override
   public double getPointX() {
      return getPoint().getX();
   }

   @Override
   public double getPointY() {
      return getPoint().getY();
   }
}
