/*
 * A mutable mesh that collects nodes and triangles in two separate lists. The lists are not
 * cross-checked, so a triangle may reference nodes that were never added.
 */
package evrilio.talren.business.mesh;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class DefaultMesh implements Mesh {
    private final List2<Node> nodes = new SmartList<>();
    private final List2<Triangle> triangles = new SmartList<>();

    public DefaultMesh() {
    }

    /**
     * Fills both lists from the given sequences; this() runs first, although the no-argument
     * constructor does nothing beyond field initialisation.
     */
    public DefaultMesh(Sequence<Node> nodes, Sequence<Triangle> triangles) {
        this();
        this.nodes.addAll(nodes);
        this.triangles.addAll(triangles);
    }

    /**
     * Readers get the result of cloneSequence rather than the list itself; changes go through
     * addNode and addTriangle.
     */
    @Override public Sequence<Node> getNodes() {
        return nodes.cloneSequence();
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    @Override public Sequence<Triangle> getTriangles() {
        return triangles.cloneSequence();
    }

    public void addTriangle(Triangle triangle) {
        triangles.add(triangle);
    }
}
