/*
 * Stores the two nodes exactly as given, with no checks, so either may be null and both may be the
 * same node.
 */
package evrilio.talren.business.mesh;

public class DefaultEdge implements Edge {
    private final Node node1;
    private final Node node2;

    public DefaultEdge(Node node1, Node node2) {
        this.node1 = node1;
        this.node2 = node2;
    }

    @Override public Node getNode1() {
        return node1;
    }

    @Override public Node getNode2() {
        return node2;
    }
}
