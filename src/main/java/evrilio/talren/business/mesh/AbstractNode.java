package evrilio.talren.business.mesh;

/**
 * Base of the mesh nodes: the distance follows from the coordinates the subclasses give.
 */
public abstract class AbstractNode implements Node {

    @Override
    public abstract double getX();

    @Override
    public abstract double getY();

    @Override
    public double distance(Node point) {
        // Math.hypot gives the Euclidean distance without overflow or underflow when the
        // differences are very large or very small.
        return Math.hypot(getX() - point.getX(), getY() - point.getY());
    }
}
