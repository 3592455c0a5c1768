package evrilio.common;

/**
 * Name: Dimension2D<br>
 * Description: concrete, mutable width and height in double precision (the JDK only gives the
 * abstract {@link java.awt.geom.Dimension2D} and the integer {@link java.awt.Dimension})
 */
public class Dimension2D extends java.awt.geom.Dimension2D
{
    private double width;
    private double height;

    /**
     * Constructs an empty dimension (0 x 0)
     */
    public Dimension2D()
    {
        // 0 x 0.
        this(0, 0);
    }

    /**
     * Constructs a dimension
     * @param width width
     * @param height height
     */
    public Dimension2D(double width, double height)
    {
        // No check is made: negative or NaN sizes are kept as given.
        this.width = width;
        this.height = height;
    }

    @Override
    public double getWidth() { return width; }

    @Override
    public double getHeight() { return height; }

    /**
     * Point2D-style copies through the inherited setSize(Dimension2D) also land here, since it
     * calls this method.
     */
    @Override
    public void setSize(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[width=" + width + ",height=" + height + "]"; }
}
