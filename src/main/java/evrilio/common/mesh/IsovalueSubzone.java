package evrilio.common.mesh;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.common.ValuedColor;

/**
 * Name: IsovalueSubzone<br>
 * Description: part of an isovalue triangle lying in one isovalue band: the closed polygon
 * through its corners and crossing points (in real coordinates), with the band's colour and
 * value. Subzones of one colour are merged into an {@link IsovalueZone} by the
 * {@link IsovalueZoneMap}.
 */
public class IsovalueSubzone extends Path2D.Double
{
    private static final long serialVersionUID = 1L;

    /**
     * Colour and value of the band
     */
    private final ValuedColor valuedColor;

    /**
     * Constructs a subzone
     * @param valuedColor colour and value of the band
     * @param points points of the outline, in their order around the triangle
     */
    public IsovalueSubzone(ValuedColor valuedColor, Point2D... points)
    {
        // One segment per point plus the closing one gives the initial capacity of points.length +
        // 1.
        super(Path2D.WIND_NON_ZERO, points.length + 1);
        this.valuedColor = valuedColor;
        for(int i = 0; i < points.length; i++)
        {
            // The first point starts the outline and closePath joins the last point back to it, so
            // the points need not repeat the first one.
            if(i == 0) moveTo(points[i].getX(), points[i].getY());
            else lineTo(points[i].getX(), points[i].getY());
        }
        // With no point the path stays empty.
        if(points.length > 0) closePath();
    }

    /**
     * Returns the colour and value of the band
     * @return colour and value of the band
     */
    public ValuedColor getValuedColor() { return valuedColor; }
}
