/*
 * Copies each project segment into a TemporarySegment with its own Point2D.Double endpoints, so
 * edits made here never reach the project's Segment objects. A caller builds it from a Project,
 * moves points with movePoint, then asks isValid whether the edited layout is still acceptable.
 * Every coordinate comparison uses a 0.001 tolerance instead of exact equality, so endpoints that
 * started at the same spot act as one shared vertex.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.Segment;

public class TemporaryGeometryCompilator {
   
   private final List2<TemporarySegment>  temporarySegments   = new SmartList<>();
   
   private static final boolean           DEBUG_VALIDATION  = false;
   
   public TemporaryGeometryCompilator( Project project ) {
      super();
      
      for ( Segment segment : project.getSegments() ) {
         // Fresh Point2D.Double instances are needed because movePoint mutates them in place.
         temporarySegments.add( new TemporarySegment( 
               new Point2D.Double( segment.getPoint1().getX(), segment.getPoint1().getY() ), 
               new Point2D.Double( segment.getPoint2().getX(), segment.getPoint2().getY() ) ) );
      }
   }
   
   /**
    * Moves every endpoint within 0.001 of from to the coordinates of to, so all segments meeting
    * at that vertex follow it. setLocation copies the coordinates, so later changes to to are not
    * seen.
    */
   public void movePoint( Point from, Point2D to ) {
      for ( TemporarySegment temporarySegment : temporarySegments ) {
         // Because of the else, a segment whose two endpoints both match from (a zero-length one)
         // only has its first endpoint moved.
         if ( from.distance( temporarySegment.getPoint1() ) < 0.001 ) {
            temporarySegment.getPoint1().setLocation( to );
         } else if ( from.distance( temporarySegment.getPoint2() ) < 0.001 ) {
            temporarySegment.getPoint2().setLocation( to );
         }
      }
   }
   
   // Rejects null length, duplicated, crossing and overlapping segments
   public boolean isValid() {
      // Each unordered pair is tested once, since j starts after i. An empty list returns true.
      for ( int i = 0; i < temporarySegments.size(); i++ ) {
         TemporarySegment temporarySegment1 = temporarySegments.get( i );
         if ( isNullLengthSegment( temporarySegment1 ) ) {
            return false;
         }
         for ( int j = i + 1; j < temporarySegments.size(); j++ ) {
            TemporarySegment temporarySegment2 = temporarySegments.get( j );
            
            if ( temporarySegment1.equals( temporarySegment2 ) ) {
               return false;
            }
            // A proper crossing: the segments meet but no endpoint lies on the other. (0,0)-(2,2)
            // and (0,2)-(2,0) meet at (1,1) and are rejected. A T junction such as (0,0)-(2,0)
            // with (1,0)-(1,1) passes, because (1,0) lies on the first segment.
            if ( areSegmentsIntersecting( temporarySegment1, temporarySegment2 ) && 
                  !isPointOnSegment( temporarySegment1.getPoint1(), temporarySegment2 ) &&
                  !isPointOnSegment( temporarySegment1.getPoint2(), temporarySegment2 ) &&
                  !isPointOnSegment( temporarySegment2.getPoint1(), temporarySegment1 ) &&
                  !isPointOnSegment( temporarySegment2.getPoint2(), temporarySegment1 ) ) {
               return false;
            }
            // This and the next seven branches catch collinear segments that share one endpoint
            // and fold back over each other. With (0,0)-(2,0) and (0,0)-(1,0), the starts match
            // and (1,0) lies on the first segment, so false is returned.
            if ( arePointsEqual( temporarySegment1.getPoint1(), temporarySegment2.getPoint1() ) && 
                  isPointOnSegment( temporarySegment1.getPoint2(), temporarySegment2 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint1(), temporarySegment2.getPoint2() ) && 
                  isPointOnSegment( temporarySegment1.getPoint2(), temporarySegment2 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint2(), temporarySegment2.getPoint1() ) && 
                  isPointOnSegment( temporarySegment1.getPoint1(), temporarySegment2 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint2(), temporarySegment2.getPoint2() ) && 
                  isPointOnSegment( temporarySegment1.getPoint1(), temporarySegment2 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint1(), temporarySegment2.getPoint1() ) && 
                  isPointOnSegment( temporarySegment2.getPoint2(), temporarySegment1 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint2(), temporarySegment2.getPoint1() ) && 
                  isPointOnSegment( temporarySegment2.getPoint2(), temporarySegment1 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint1(), temporarySegment2.getPoint2() ) && 
                  isPointOnSegment( temporarySegment2.getPoint1(), temporarySegment1 ) ) {
               return false;
            } else if ( arePointsEqual( temporarySegment1.getPoint2(), temporarySegment2.getPoint2() ) && 
                  isPointOnSegment( temporarySegment2.getPoint1(), temporarySegment1 ) ) {
               return false;
            } else if ( isPointOnSegment( temporarySegment1.getPoint2(), temporarySegment2 ) && 
                  isPointOnSegment( temporarySegment2.getPoint1(), temporarySegment1 ) &&
                  !arePointsEqual( temporarySegment1.getPoint2(), temporarySegment2.getPoint1() ) ) {
               return false;
            } else if ( isPointOnSegment( temporarySegment1.getPoint2(), temporarySegment2 ) && 
                  isPointOnSegment( temporarySegment2.getPoint2(), temporarySegment1 ) &&
                  !arePointsEqual( temporarySegment1.getPoint2(), temporarySegment2.getPoint2() ) ) {
               return false;
            } else if ( isPointOnSegment( temporarySegment1.getPoint1(), temporarySegment2 ) && 
                  isPointOnSegment( temporarySegment2.getPoint1(), temporarySegment1 ) &&
                  !arePointsEqual( temporarySegment1.getPoint1(), temporarySegment2.getPoint1() ) ) {
               return false;
            } else if ( isPointOnSegment( temporarySegment1.getPoint1(), temporarySegment2 ) && 
                  isPointOnSegment( temporarySegment2.getPoint2(), temporarySegment1 ) &&
                  !arePointsEqual( temporarySegment1.getPoint1(), temporarySegment2.getPoint2() ) ) {
               return false;
            } else if ( isPointOnSegment( temporarySegment2.getPoint1(), temporarySegment1 ) && 
                  isPointOnSegment( temporarySegment2.getPoint2(), temporarySegment1 ) ) {
               return false;
            } else if ( isPointOnSegment( temporarySegment1.getPoint1(), temporarySegment2 ) && 
                  isPointOnSegment( temporarySegment1.getPoint2(), temporarySegment2 ) ) {
               return false;
            }
         }
      }
      return true;
   }

   private boolean isPointOnSegment( Point2D point, TemporarySegment temporarySegment ) {
      // ptSegDist measures to the nearest point of the finite segment, endpoints included, so a
      // point beyond either end does not count as on it.
      return new Line2D.Double( temporarySegment.getPoint1(), temporarySegment.getPoint2() ).ptSegDist( point ) < 0.001;
   }
   
   private boolean arePointsEqual( Point2D point1, Point2D point2 ) {
      return point1.distance( point2 ) < 0.001;
   }
   
   private boolean areSegmentsIntersecting( TemporarySegment temporarySegment1, TemporarySegment temporarySegment2 ) {
      // Line2D.linesIntersect is exact and is also true for segments that only touch or overlap
      // collinearly, so isValid combines it with the tolerant endpoint tests.
      return Line2D.linesIntersect( temporarySegment1.getPoint1().getX(), temporarySegment1.getPoint1().getY(), 
            temporarySegment1.getPoint2().getX(), temporarySegment1.getPoint2().getY() , 
            temporarySegment2.getPoint1().getX(), temporarySegment2.getPoint1().getY(), 
            temporarySegment2.getPoint2().getX(), temporarySegment2.getPoint2().getY() );
   }

   private boolean isNullLengthSegment( TemporarySegment temporarySegment ) {
      return temporarySegment.getPoint1().distance( temporarySegment.getPoint2() ) < 0.001;
   }
}
