/*
 * Read access to the two end nodes of an edge.
 */
package evrilio.talren.business.mesh;

public interface Edge {
    Node getNode1();
    Node getNode2();
}
