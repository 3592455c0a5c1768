/*
 * A vertex point that also records whether it lies on a horizontal or a vertical grid line. It
 * counts as near another point when it is within the project's snap step divided by the zoom
 * factor.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.VertexPoint;

/**
 * Default SnappablePoint implementation
 */
public class DefaultSnappablePoint extends VertexPoint implements SnappablePoint
{
    private final boolean onHorizontalGrid;

    private final boolean onVerticalGrid;

    public DefaultSnappablePoint(final double x, final double y, final boolean onHorizontalGrid, final boolean onVerticalGrid)
    {

        super(x, y);
        this.onHorizontalGrid = onHorizontalGrid;
        this.onVerticalGrid = onVerticalGrid;
    }

    @Override
    public boolean isOnHorizontalGrid()
    {
        return onHorizontalGrid;
    }

    @Override
    public boolean isOnVerticalGrid()
    {
        return onVerticalGrid;
    }

    @Override
    public boolean isNear(final Point2D point, final double zoomFactor)
    {
        // For example, snap step 10 and zoom 2 give a radius of 5, so a point at distance 4.9 is
        // near and one at exactly 5 is not.
        return distance(point) < ProjectUtils.getProject().getSnapToGridStep() / zoomFactor;
    }

    @Override
    public String toString()
    {
        return "SN[" + getX() + ";" + getY() + "]" + (onHorizontalGrid ? " H" : "") + (onVerticalGrid ? " V" : "");
    }
}
