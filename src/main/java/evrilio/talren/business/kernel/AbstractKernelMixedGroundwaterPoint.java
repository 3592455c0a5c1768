/*
 * Wraps a project groundwater point for the kernel and answers its coordinates from one of four
 * sources, tried in a fixed order: a location set through setNewLocation, the KernelPoint it was
 * triangulated from, an interpolation along a struck KernelSegment, or the original point itself.
 * The constructor used decides which of the last three applies, since each leaves the other two
 * null, and setNewLocation later overrides all of them. getPoint2D, getX and getY repeat the same
 * priority, so a change to it must be made in all three.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.MixedGroundwaterPoint;
import evrilio.talren.business.VertexPoint;

/** Podstawowa klasa punktu wod gruntowych jadra. */
public abstract class AbstractKernelMixedGroundwaterPoint<P extends MixedGroundwaterPoint> implements KernelMixedGroundwaterPoint  {
    protected final P                       original;
    protected final KernelPoint      coveredPoint;
    /**
     * Set only by the segment constructor; together with relativePosition it places the point
     * between the segment's ends.
     */
    protected final KernelSegment      strikedSegment;
    protected final double                  relativePosition;
    protected       boolean                 algorithmicallyMoved;
    protected       Point2D                 newLocation;
    
    protected AbstractKernelMixedGroundwaterPoint( final P original ) {
        this.original = original;
        this.coveredPoint = null;
        this.strikedSegment = null;
        // NaN marks the absence of a segment; the value is read only when strikedSegment is set.
        this.relativePosition = Double.NaN;
        this.algorithmicallyMoved = false;
        this.newLocation = null;
    }    
    
    protected AbstractKernelMixedGroundwaterPoint( final P original, final KernelPoint triangulatedFrom ) {
        this.original = original;
        this.coveredPoint = triangulatedFrom;
        this.strikedSegment = null;
        this.relativePosition = Double.NaN;
        this.algorithmicallyMoved = false;
        this.newLocation = null;
    }    
    
    protected AbstractKernelMixedGroundwaterPoint( final P original, final KernelSegment striked ) {
        this.original = original;
        this.coveredPoint = null;
        this.strikedSegment = striked;
        // The position is fixed once from the original's coordinates, while getX and getY
        // interpolate from the segment's current ends on every call, so the point follows those
        // ends if they move.
        this.relativePosition = KernelRelativePoint.determinePosition( striked, original.getPoint2D() );
        this.algorithmicallyMoved = false;
        this.newLocation = null;
    }
    
    /**
     * Once called, the moved location wins in every getter and none of the other sources is used
     * again.
     */
    public void setNewLocation( final Point2D newLocation ) {
        this.algorithmicallyMoved = true;
        this.newLocation = newLocation;
    }
    
    public P getOriginal() {
        return this.original;
    }
    
    public Point2D getPoint2D() {
        if( this.algorithmicallyMoved ) {
            return this.newLocation;
        }else if( this.coveredPoint != null ) {
            return this.coveredPoint.getPoint();
        }else if( this.strikedSegment != null ) {
            // Builds a fresh point from the interpolated getX and getY on each call.
            return new Point2D.Double( this.getX(), this.getY() );
        }else {
            return this.original.getPoint2D();
        }
    }

    public Point2D getLocation() {
        return new VertexPoint( this.getPoint2D() );
    }
    
    public double getX() {
        if( this.algorithmicallyMoved ) {
            return this.newLocation.getX();
        }else if( this.coveredPoint != null ) {
            return this.coveredPoint.getX();
        }else if( this.strikedSegment != null ) {
            // Linear interpolation: with ends at x 2 and 12 and relativePosition 0.3, x = 2 * 0.7
            // + 12 * 0.3 = 5.0.
            return this.strikedSegment.getPoint1().getX() * ( 1.0d - relativePosition ) + this.strikedSegment.getPoint2().getX() * relativePosition;
        }else {
            return this.original.getX();
        }
    }

    public double getY() {
        if( this.algorithmicallyMoved ) {
            return this.newLocation.getY();
        }else if( this.coveredPoint != null ) {
            return this.coveredPoint.getY();
        }else if( this.strikedSegment != null ) {
            return this.strikedSegment.getPoint1().getY() * ( 1.0d - this.relativePosition ) + this.strikedSegment.getPoint2().getY() * this.relativePosition;
        }else {
            return this.original.getY();
        }
    }
    
    public double distance( final Point2D point ) {
        // Measured from the resolved location, so it follows the same priority as getPoint2D.
        return this.getPoint2D().distance( point );
    }
    
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.getX() + ";" + this.getY() + "]";
    }
}
