package evrilio.common.mesh;

import java.awt.Color;

import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;

/**
 * Name: IsovalueTriangle<br>
 * Description: triangle of an isovalue mesh, with a value at each corner; inside, the value
 * varies linearly between the corners.
 */
public class IsovalueTriangle
{
    /**
     * Relative tolerance on the barycentric coordinates, so that a point on an edge shared by two
     * triangles lies in both
     */
    private static final double EDGE_TOLERANCE = 1E-9;

    private final ImmutablePoint point1;
    private final ImmutablePoint point2;
    private final ImmutablePoint point3;
    private final double value1;
    private final double value2;
    private final double value3;

    /**
     * Container holding this triangle, giving the colours of the values
     */
    private final IsovalueContainer container;

    /**
     * Twice the signed area of the triangle (positive when the corners turn counterclockwise)
     */
    private final double doubleSignedArea;

    /**
     * Constructs a triangle
     * @param point1 first corner
     * @param point2 second corner
     * @param point3 third corner
     * @param value1 value at the first corner
     * @param value2 value at the second corner
     * @param value3 value at the third corner
     * @param container container holding this triangle
     */
    public IsovalueTriangle(ImmutablePoint point1, ImmutablePoint point2, ImmutablePoint point3, double value1, double value2, double value3, IsovalueContainer container)
    {
        this.point1 = point1;
        this.point2 = point2;
        this.point3 = point3;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.container = container;
        // Computed once, the corners being immutable. Example: corners (0,0), (1,0), (0,1) give
        // 1*1 - 0*0 = 1, twice the area of 0.5.
        this.doubleSignedArea = (point2.getX() - point1.getX()) * (point3.getY() - point1.getY())
            - (point3.getX() - point1.getX()) * (point2.getY() - point1.getY());
    }

    public ImmutablePoint getPoint1() { return point1; }
    public ImmutablePoint getPoint2() { return point2; }
    public ImmutablePoint getPoint3() { return point3; }
    public double getValue1() { return value1; }
    public double getValue2() { return value2; }
    public double getValue3() { return value3; }

    /**
     * Tells if a point lies in the triangle, edges included. A flat triangle holds no point.
     * @param x abscissa of the point
     * @param y ordinate of the point
     * @return true if the point lies in the triangle
     */
    public boolean contains(double x, double y)
    {
        // A zero area would make the weights divide by zero, giving infinite or NaN weights, so a
        // flat triangle is rejected first.
        if(doubleSignedArea == 0) return false;
        double[] weights = getWeights(x, y);
        // The weights are fractions of the area, so the tolerance does not depend on the size of
        // the triangle: a weight of -1E-10 still counts as inside.
        return weights[0] >= -EDGE_TOLERANCE && weights[1] >= -EDGE_TOLERANCE && weights[2] >= -EDGE_TOLERANCE;
    }

    /**
     * Returns the value at a point, interpolated linearly from the corners' values (the point
     * should lie in the triangle; outside, the plane through the corners' values is extended)
     * @param x abscissa of the point
     * @param y ordinate of the point
     * @return interpolated value; NaN for a flat triangle
     */
    public double getValueAt(double x, double y)
    {
        if(doubleSignedArea == 0) return Double.NaN;
        double[] weights = getWeights(x, y);
        // At a corner the weights are 1, 0 and 0, so the corner's own value is returned.
        return weights[0] * value1 + weights[1] * value2 + weights[2] * value3;
    }

    /**
     * Returns the colour of the value at a point, from the gradient of the container
     * @param x abscissa of the point
     * @param y ordinate of the point
     * @return colour of the interpolated value (values beyond the gradient take its end
     * colours); null if the container has no gradient yet or the triangle is flat
     */
    public Color getColorAt(double x, double y)
    {
        GradientManager gradientManager = container.getGradientManager();
        if(gradientManager == null) return null;
        double value = getValueAt(x, y);
        if(Double.isNaN(value)) return null;
        return gradientManager.getColorForValue(value, true);
    }

    /**
     * Barycentric coordinates of a point: the weights of the three corners
     */
    private double[] getWeights(double x, double y)
    {
        // Each weight is the signed area opposite its corner divided by the whole signed area, so
        // the orientation of the corners does not change the signs. Example: corners (0,0), (1,0),
        // (0,1) and point (0.25, 0.25) give 0.5, 0.25 and 0.25.
        double weight1 = ((point2.getX() - x) * (point3.getY() - y) - (point3.getX() - x) * (point2.getY() - y)) / doubleSignedArea;
        double weight2 = ((point3.getX() - x) * (point1.getY() - y) - (point1.getX() - x) * (point3.getY() - y)) / doubleSignedArea;
        // The third weight follows from the three summing to 1.
        return new double[] {weight1, weight2, 1 - weight1 - weight2};
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + point1 + "=" + value1 + ", " + point2 + "=" + value2 + ", " + point3 + "=" + value3 + "]";
    }
}
