/*
 * A triangle with three corner nodes, three further nodes numbered 4 to 6, an edge lookup by node
 * pair and a centroid.
 */
package evrilio.talren.business.mesh;

import java.awt.geom.Point2D;

public interface Triangle {
    Node getNode1();
    Node getNode2();
    Node getNode3();
    Node getNode4();
    Node getNode5();
    Node getNode6();

    int getEdgeCode(Node node1, Node node2);
    Point2D getCentroid();
}
