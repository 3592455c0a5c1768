/*
 * A triangle given only its corners; its mid-edge nodes 4 to 6 are created on first request and
 * then reused.
 */
package evrilio.talren.business.mesh;

public class PrimaryTriangle extends AbstractTriangle {
    private Node cachedNode4 = null;
    private Node cachedNode5 = null;
    private Node cachedNode6 = null;

    public PrimaryTriangle(Node node1, Node node2, Node node3) {
        super(node1, node2, node3);
    }

    /**
     * Caching makes every call return the same object, which matters because edge lookup compares
     * nodes by identity. The node itself defers its coordinates to Index._4.
     */
    @Override public Node getNode4() {
        if (cachedNode4 == null) {
            cachedNode4 = new SubparametricNode(this, Index._4);
        }
        return cachedNode4;
    }

    @Override public Node getNode5() {
        if (cachedNode5 == null) {
            cachedNode5 = new SubparametricNode(this, Index._5);
        }
        return cachedNode5;
    }

    @Override public Node getNode6() {
        if (cachedNode6 == null) {
            cachedNode6 = new SubparametricNode(this, Index._6);
        }
        return cachedNode6;
    }
}
