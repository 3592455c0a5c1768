package evrilio.common;

import java.awt.geom.Point2D;

/**
 * Name: ImmutablePoint<br>
 * Description: point in double precision whose location never changes, so it can be shared
 * (results, construction points, isovalue triangles) without being copied
 */
public final class ImmutablePoint extends Point2D
{
    private final double x;
    private final double y;

    /**
     * Constructs a point
     * @param x abscissa
     * @param y ordinate
     */
    public ImmutablePoint(double x, double y)
    {
        // Final fields: once built, the location cannot change, which is what lets the point be
        // shared without copying.
        this.x = x;
        this.y = y;
    }

    /**
     * Constructs a point at the location of another one (only the coordinates are kept)
     * @param point point to copy
     */
    public ImmutablePoint(Point2D point)
    {
        this(point.getX(), point.getY());
    }

    /**
     * Point2D's equals and hashCode use these getters, so this point equals any Point2D at the
     * same location.
     */
    @Override
    public double getX() { return x; }

    @Override
    public double getY() { return y; }

    /**
     * An immutable point cannot be moved
     * @throws UnsupportedOperationException always
     */
    @Override
    public void setLocation(double x, double y)
    {
        // Point2D.setLocation(Point2D) calls this method, so it is refused as well.
        throw new UnsupportedOperationException("An immutable point cannot be moved");
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + x + ", " + y + "]"; }
}
