package evrilio.common;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Name: DefaultGraphicalBounds<br>
 * Description: default, growable implementation of {@link GraphicalBounds}
 */
public class DefaultGraphicalBounds implements GraphicalBounds
{
    private boolean nullBounds;
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;

    /**
     * Constructs bounds holding nothing (null bounds) or the origin only
     * @param nullBounds true for null bounds, false for the single point (0, 0)
     */
    public DefaultGraphicalBounds(boolean nullBounds)
    {
        this.nullBounds = nullBounds;
        // With false, the limits keep their default 0, which is the single point (0, 0).
        if(nullBounds)
        {
            // NaN is what the interface promises for the limits of null bounds.
            xMin = xMax = yMin = yMax = Double.NaN;
        }
    }

    /**
     * Constructs bounds from their limits
     * @param xMin smallest abscissa
     * @param xMax greatest abscissa
     * @param yMin smallest ordinate
     * @param yMax greatest ordinate
     */
    public DefaultGraphicalBounds(double xMin, double xMax, double yMin, double yMax)
    {
        // The limits are stored as given; nothing checks that xMin <= xMax or yMin <= yMax.
        this.nullBounds = false;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    /**
     * Constructs bounds from a rectangle in real coordinates
     * @param rectangle rectangle
     */
    public DefaultGraphicalBounds(Rectangle2D rectangle)
    {
        this(rectangle.getMinX(), rectangle.getMaxX(), rectangle.getMinY(), rectangle.getMaxY());
    }

    @Override
    public boolean isNullBounds() { return nullBounds; }

    @Override
    public double getXMin() { return xMin; }

    @Override
    public double getXMax() { return xMax; }

    @Override
    public double getYMin() { return yMin; }

    @Override
    public double getYMax() { return yMax; }

    @Override
    public GraphicalBounds setAsUnionWith(GraphicalBounds graphicalBounds)
    {
        // Needed: Math.min and Math.max return NaN when either value is NaN, so merging null
        // bounds would turn these limits into NaN.
        if(graphicalBounds.isNullBounds()) return this;
        return setAsUnionWith(graphicalBounds.getXMin(), graphicalBounds.getXMax(), graphicalBounds.getYMin(), graphicalBounds.getYMax());
    }

    @Override
    public GraphicalBounds setAsUnionWith(Rectangle2D rectangle)
    {
        return setAsUnionWith(rectangle.getMinX(), rectangle.getMaxX(), rectangle.getMinY(), rectangle.getMaxY());
    }

    @Override
    public GraphicalBounds setAsUnionWithLine(Point2D point1, Point2D point2)
    {
        // The ends may come in any order. For example, (3, 1) to (1, 4) gives x 1..3 and y 1..4.
        return setAsUnionWith(
            Math.min(point1.getX(), point2.getX()), Math.max(point1.getX(), point2.getX()),
            Math.min(point1.getY(), point2.getY()), Math.max(point1.getY(), point2.getY()));
    }

    private GraphicalBounds setAsUnionWith(double otherXMin, double otherXMax, double otherYMin, double otherYMax)
    {
        // The first union takes the other limits outright, because min and max against the NaN
        // limits would stay NaN.
        if(nullBounds)
        {
            nullBounds = false;
            xMin = otherXMin;
            xMax = otherXMax;
            yMin = otherYMin;
            yMax = otherYMax;
        }
        else
        {
            xMin = Math.min(xMin, otherXMin);
            xMax = Math.max(xMax, otherXMax);
            yMin = Math.min(yMin, otherYMin);
            yMax = Math.max(yMax, otherYMax);
        }
        return this;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + (nullBounds ? "[null]" : "[x=" + xMin + ".." + xMax + ",y=" + yMin + ".." + yMax + "]");
    }
}
