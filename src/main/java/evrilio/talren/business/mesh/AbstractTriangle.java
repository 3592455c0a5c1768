/*
 * Holds the three corner nodes that both triangle kinds share, and derives edge lookup and
 * centroid from them. Subclasses only supply the mid-edge nodes 4 to 6.
 */
package evrilio.talren.business.mesh;

import java.awt.geom.Point2D;

public abstract class AbstractTriangle implements Triangle {
    private final Node node1;
    private final Node node2;
    private final Node node3;

    protected AbstractTriangle(Node node1, Node node2, Node node3) {
        this.node1 = node1;
        this.node2 = node2;
        this.node3 = node3;
    }

    @Override public Node getNode1() {
        return node1;
    }

    @Override public Node getNode2() {
        return node2;
    }

    @Override public Node getNode3() {
        return node3;
    }

    /**
     * Nodes are matched by reference identity, not by coordinates, and in either direction. Edge 1
     * is node1–node2, edge 2 is node2–node3 and edge 3 is node3–node1. For example, (node3, node2)
     * gives 2, while a node at the same position but a different object gives -1.
     */
    @Override public int getEdgeCode(Node edgeNode1, Node edgeNode2) {
        if ((node1 == edgeNode1 && node2 == edgeNode2)
                 || (node1 == edgeNode2 && node2 == edgeNode1)) {
            return 1;
        }
        if ((node2 == edgeNode1 && node3 == edgeNode2)
                 || (node2 == edgeNode2 && node3 == edgeNode1)) {
            return 2;
        }
        if ((node3 == edgeNode1 && node1 == edgeNode2)
                 || (node3 == edgeNode2 && node1 == edgeNode1)) {
            return 3;
        }
        return -1;
    }

    /**
     * The centroid is the mean of the three corners; for example, (0,0), (3,0) and (0,3) give
     * (1,1).
     */
    @Override public Point2D getCentroid() {
        return new Point2D.Double((node1.getX() + node2.getX() + node3.getX()) / 3.,
                (node1.getY() + node2.getY() + node3.getY()) / 3.);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getNode1() + " " + getNode2() + " " + getNode3();
    }
}
