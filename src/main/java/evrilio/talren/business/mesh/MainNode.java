/*
 * A node with fixed coordinates held in final fields.
 */
package evrilio.talren.business.mesh;

public class MainNode extends AbstractNode {
    private final double x;
    private final double y;

    public MainNode(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Takes a snapshot of the source's coordinates, so later changes to the source node are not
     * seen; a SubparametricNode source computes its coordinates at this point.
     */
    public MainNode(Node node) {
        x = node.getX();
        y = node.getY();
    }

    @Override public double getX() {
        return x;
    }

    @Override public double getY() {
        return y;
    }
}
