package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ValuedColor;

/**
 * Name: IsovalueCornerPoint<br>
 * Description: this is a point characterized by its coordinates and a color.
 */
public class IsovalueCornerPoint extends AbstractIsovaluePoint
{
    private final ValuedColor color;
    /**
     * Set once by setReaden and never reset, so one shape creation marks this corner as used.
     */
    private boolean readen;
    
    /**
     * Constructor of <code>IsovalueCornerPoint</code>
     * @param pPoint location of the point
     * @param pColor color of the area ahead the point
     */
    public IsovalueCornerPoint(Point2D pPoint, ValuedColor pColor)
    {
        super(pPoint);
        // This single color serves as both the point's color and its next color.
        color = pColor;
        readen = false;
    }

    /**
     * Returns the color associated with this <code>IsovalueCornerPoint</code>
     * @return color of this <code>IsovalueCornerPoint</code>
     */
    public ValuedColor getColor() { return color; }
    
    @Override
    public ValuedColor getNextColor() { return getColor(); }
    
    /**
     * A corner is considered read after one call, unlike IsovaluePoint which needs two.
     */
    @Override
    public void setReaden() { readen = true; }
    
    @Override
    public boolean isReaden() { return readen; }
    
    @Override
    public String toString() { return getClass().getSimpleName() + "=" + x + ";" + y + "/" + color; }
}
