/*
 * Holds a point with an orientation, keeping both the point as given and a copy whose coordinates
 * are truncated through GUIFactory.DECIMAL_FORMATTER_00.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;

public class DefaultOrientedDivision implements OrientedDivision
{
    private final Point2D point, realPoint;
    private final double orientation;

    public DefaultOrientedDivision(Point2D point, double orientation)
    {
        this.point = new Point2D.Double(Tools.truncateValue(point.getX(), GUIFactory.DECIMAL_FORMATTER_00), Tools.truncateValue(point.getY(), GUIFactory.DECIMAL_FORMATTER_00));
        // The truncated copy is what getPoint and toString expose, while getRealPoint returns this
        // same object that was passed in.
        this.realPoint = point;
        this.orientation = orientation;
    }

    @Override
    public Point2D getPoint()
    {
        return point;
    }

    @Override
    public Point2D getRealPoint()
    {
        return realPoint;
    }

    @Override
    public double getOrientation()
    {
        return orientation;
    }

    @Override
    public String toString()
    {
        // Prints the truncated point followed by the orientation in degrees between parentheses.
        return point.toString() + "(" + orientation + "°)";
    }
}
