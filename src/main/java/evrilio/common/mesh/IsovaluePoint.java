package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ValuedColor;

/**
 * Name: IsovaluePoint<br>
 * Description: this is a point characterized by its coordinates and two colors.
 * This point is located on the borders of two different isovalue colors.
 */
public class IsovaluePoint extends AbstractIsovaluePoint
{
    private final ValuedColor color1;
    private final ValuedColor color2;
    /**
     * Counts how many times setReaden was called; isReaden becomes true from two calls on.
     */
    private int readCount;
    
    /**
     * Constructor of <code>IsovaluePoint</code>
     * @param pX x coordinate of the point
     * @param pY y coordinate of the point
     * @param pColor1 first color of this point
     * @param pColor2 second color of this point
     */
    public IsovaluePoint(double pX, double pY, ValuedColor pColor1, ValuedColor pColor2)
    {
        super(pX, pY);
        color1 = pColor1;
        color2 = pColor2;
        readCount = 0;
    }

    /**
     * Constructor of <code>IsovaluePoint</code>
     * @param pPoint location of the point
     * @param pColor1 first color of this point
     * @param pColor2 second color of this point
     */
    public IsovaluePoint(Point2D pPoint, ValuedColor pColor1, ValuedColor pColor2)
    {
        this(pPoint.getX(), pPoint.getY(), pColor1, pColor2);
    }

    /**
     * Returns the first color of this point
     * @return first color of this <code>IsovaluePoint</code>
     */
    public ValuedColor getColor1() { return color1; }
    
    /**
     * Returns the second color of this point
     * @return second  color of this <code>IsovaluePoint</code>
     */
    public ValuedColor getColor2() { return color2; }

    /**
     * The second color is the one used when continuing to the next zone from this point.
     */
    @Override
    public ValuedColor getNextColor() { return getColor2(); }
    
    @Override
    public void setReaden() { readCount++; }
    
    /**
     * A border point separates two colors, so it is read once per side before it is considered
     * read.
     */
    @Override
    public boolean isReaden() { return readCount >= 2; }

    @Override
    public String toString() { return getClass().getSimpleName() + "=" + x + ";" + y + "/" + color1 + "/" + color2; }
    
    /**
     * Static method which finds the point with the specified value on the segment between two points,
     * by linear interpolation of both points' values
     * @param pValue value of the point to be found
     * @param point1 first point
     * @param point2 second point
     * @param value1 first point's value
     * @param value2 second point's value
     * @return point with the specified value
     */
    public static Point2D getPointWithValue(double pValue, Point2D point1, Point2D point2, double value1, double value2)
    {
        // A descending or flat pair returns point1 whatever pValue is, so callers must pass value1
        // below value2 to get interpolation.
        if(value2 <= value1) return point1; // There is a problem in both values ! If values are equal, any point is good
        // Simple cases first (when the point is not on the border)
        if(pValue <= value1) return point1;
        // Values outside [value1, value2] are clamped to the nearest end point.
        if(pValue >= value2) return point2;

        // Complex calculation then
        double ratio = (pValue - value1) / (value2 - value1);   // Ratio to use to calculate the point
        // Example: value1 = 0, value2 = 10, pValue = 2.5 gives ratio 0.25, so the point lies a
        // quarter of the way from point1 to point2.
        return new Point2D.Double(point1.getX() * (1 - ratio) + point2.getX() * ratio, point1.getY() * (1 - ratio) + point2.getY() * ratio);
    }
}
