package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ValuedColor;

/**
 * Name: AbstractIsovaluePoint<br>
 * Description: basic class for isovalue points used internally by the making isovalue zone algorithm
 */
public abstract class AbstractIsovaluePoint extends Point2D.Double
{
    /**
     * Coordinates are copied, so later changes to the source point do not move this one.
     */
    protected AbstractIsovaluePoint(double pX, double pY)
    {
        super(pX, pY);
    }
    
    protected AbstractIsovaluePoint(Point2D pPoint)
    {
        // Only the coordinates are kept; the source point object is not retained.
        super(pPoint.getX(), pPoint.getY());
    }

    /**
     * Returns the next color of this point. This next color is <code>this.color</code> for
     * an IsovalueCornerPoint and <code>this.color2</code> for an IsovaluePoint.
     * @return next color of this point
     */
    public abstract ValuedColor getNextColor();

    /**
     * Indicates that a shape has been created out of this point. In this way, a shape won't be
     * created twice on this point.
     */
    public abstract void setReaden();
    
    /**
     * Indicates if a shape is created from this point. See {@link #setReaden()}
     * @return true if a shape has been created from this point, false otherwise
     * @see #setReaden()
     */
    public abstract boolean isReaden();
}
