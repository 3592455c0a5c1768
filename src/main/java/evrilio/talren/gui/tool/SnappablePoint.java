/*
 * Vertex that can tell whether it sits on a grid line or near a point.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.talren.business.Vertex;

public interface SnappablePoint extends Vertex
{
    public boolean isOnHorizontalGrid();
    
    public boolean isOnVerticalGrid();
    
    public boolean isNear(Point2D point, double distance);
}
