/*
 * A planar point with X and Y coordinates and a distance to another node.
 */
package evrilio.talren.business.mesh;

public interface Node {
    double getX();
    double getY();
    double distance(Node point);
}
