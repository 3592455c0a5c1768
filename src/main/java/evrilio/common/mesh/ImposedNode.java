package evrilio.common.mesh;

import java.awt.geom.Point2D;

/**
 * Name: ImposedNode<br>
 * Description: mesh node imposed by the geometry (a point of the outline or of an imposed edge);
 * the mesher must keep it where it is.
 */
public class ImposedNode extends Point2D.Double
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an imposed node
     * @param x abscissa
     * @param y ordinate
     */
    public ImposedNode(double x, double y)
    {
        // Only the class marks it as imposed: Point2D.equals and hashCode compare coordinates
        // alone, ignoring the node kind.
        super(x, y);
    }
}
