package evrilio.common;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Name: DoublePolygon<br>
 * Description: closed polygon in double precision, built point after point like
 * {@link java.awt.Polygon} (whose points are integers). Its outline is closed from the last point
 * back to the first, and its inside follows the even-odd rule as for java.awt.Polygon.
 */
public class DoublePolygon implements Shape
{
    /**
     * Abscissas of the points, in the order they were added
     */
    private double[] xPoints = new double[4];

    /**
     * Ordinates of the points, in the order they were added
     */
    private double[] yPoints = new double[4];

    /**
     * Number of points added so far
     */
    private int pointCount = 0;

    /**
     * Closed outline through the points, built on first need after a change
     */
    private Path2D.Double path = null;

    /**
     * Constructs a polygon with no point
     */
    public DoublePolygon() {}

    /**
     * Appends a point to the polygon
     * @param x abscissa of the point
     * @param y ordinate of the point
     */
    public void addPoint(double x, double y)
    {
        // Full arrays double in size: 4, 8, 16... so each add costs amortized constant time.
        // Starting from 4 means 2 * pointCount is never 0 here.
        if(pointCount == xPoints.length)
        {
            xPoints = Arrays.copyOf(xPoints, 2 * pointCount);
            yPoints = Arrays.copyOf(yPoints, 2 * pointCount);
        }
        xPoints[pointCount] = x;
        yPoints[pointCount] = y;
        pointCount++;
        // Dropping the cached outline makes the next query rebuild it with the new point.
        path = null;
    }

    /**
     * Appends a point to the polygon
     * @param point point (only its coordinates are kept)
     */
    public void addPoint(Point2D point)
    {
        addPoint(point.getX(), point.getY());
    }

    /**
     * Removes every point, so the polygon is empty again
     */
    public void reset()
    {
        // The arrays keep their capacity; values past pointCount are ignored and later
        // overwritten.
        pointCount = 0;
        path = null;
    }

    private Path2D.Double getPath()
    {
        if(path == null)
        {
            // Capacity hint: one moveTo, pointCount - 1 lineTo and one closePath make pointCount +
            // 1 segments.
            Path2D.Double newPath = new Path2D.Double(Path2D.WIND_EVEN_ODD, pointCount + 1);
            // With no point, the path stays empty, so it contains nothing and intersects nothing.
            if(pointCount > 0)
            {
                newPath.moveTo(xPoints[0], yPoints[0]);
                for(int i = 1; i < pointCount; i++) newPath.lineTo(xPoints[i], yPoints[i]);
                // Closing joins the last point back to the first, so the first point is not added
                // twice.
                newPath.closePath();
            }
            path = newPath;
        }
        return path;
    }

    @Override
    public Rectangle getBounds() { return getPath().getBounds(); }

    @Override
    public Rectangle2D getBounds2D() { return getPath().getBounds2D(); }

    @Override
    public boolean contains(double x, double y) { return getPath().contains(x, y); }

    @Override
    public boolean contains(Point2D point) { return getPath().contains(point); }

    @Override
    public boolean intersects(double x, double y, double width, double height) { return getPath().intersects(x, y, width, height); }

    @Override
    public boolean intersects(Rectangle2D rectangle) { return getPath().intersects(rectangle); }

    @Override
    public boolean contains(double x, double y, double width, double height) { return getPath().contains(x, y, width, height); }

    @Override
    public boolean contains(Rectangle2D rectangle) { return getPath().contains(rectangle); }

    @Override
    public PathIterator getPathIterator(AffineTransform affineTransform) { return getPath().getPathIterator(affineTransform); }

    @Override
    public PathIterator getPathIterator(AffineTransform affineTransform, double flatness) { return getPath().getPathIterator(affineTransform, flatness); }
}
