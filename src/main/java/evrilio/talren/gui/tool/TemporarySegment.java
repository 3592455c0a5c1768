/*
 * Holds two Point2D endpoints and returns them by reference, so movePoint can shift them in place.
 * Equality ignores direction and uses a 0.001 tolerance.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

public class TemporarySegment {
   
   private final Point2D  point1;
   private final Point2D  point2;
   
   public TemporarySegment( Point2D point1, Point2D point2 ) {
      super();
      
      this.point1 = point1;
      this.point2 = point2;
   }

   public Point2D getPoint1() {
      return point1;
   }

   public Point2D getPoint2() {
      return point2;
   }
   
   /**
    * Overloads equals rather than overriding Object.equals(Object), so hash-based collections do
    * not use it.
    */
   public boolean equals( TemporarySegment anotherTemporarySegment ) {
      return equals( anotherTemporarySegment.point1, anotherTemporarySegment.point2 );
   }
   
   /**
    * Matches in either orientation, so (0,0)-(1,0) equals (1,0)-(0,0).
    */
   public boolean equals( Point2D point1, Point2D point2 ) {
      if ( this.point1.distance( point1 ) < 0.001 && this.point2.distance( point2 ) < 0.001 ) {
         return true;
      }
      if ( this.point1.distance( point2 ) < 0.001 && this.point2.distance( point1 ) < 0.001 ) {
         return true;
      }
      return false;
   }

}
