/*
 * A triangle whose six nodes are all supplied by the caller. Nodes 4 to 6 therefore need not lie
 * at edge midpoints, and the same node objects can be passed to neighbouring triangles.
 */
package evrilio.talren.business.mesh;

public class SecondaryTriangle extends AbstractTriangle {
    private final Node node4;
    private final Node node5;
    private final Node node6;

    public SecondaryTriangle(
            Node node1, Node node2, Node node3, Node node4, Node node5, Node node6) {
        super(node1, node2, node3);
        this.node4 = node4;
        this.node5 = node5;
        this.node6 = node6;
    }

    @Override public Node getNode4() {
        return node4;
    }

    @Override public Node getNode5() {
        return node5;
    }

    @Override public Node getNode6() {
        return node6;
    }
}
