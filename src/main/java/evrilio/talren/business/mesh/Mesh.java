/*
 * Read access to the nodes and the triangles of a mesh as two sequences.
 */
package evrilio.talren.business.mesh;

import evrilio.common.Sequence;

public interface Mesh {
    Sequence<Node> getNodes();
    Sequence<Triangle> getTriangles();
}
