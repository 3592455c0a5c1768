package evrilio.common.mesh;

import java.awt.geom.Point2D;

/**
 * Name: AddedNode<br>
 * Description: mesh node added by the mesher to refine the mesh (on a free edge or inside the
 * meshed area); unlike an {@link ImposedNode}, it may be moved or thinned out.
 */
public class AddedNode extends Point2D.Double
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an added node
     * @param x abscissa
     * @param y ordinate
     */
    public AddedNode(double x, double y)
    {
        // Only the class marks it as added: Point2D.equals and hashCode compare coordinates alone,
        // so it equals an ImposedNode at the same place.
        super(x, y);
    }
}
