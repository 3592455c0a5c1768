/*
 * Computes the mid-edge positions of a triangle: _4 averages nodes 1 and 2, _5 nodes 2 and 3, and
 * _6 nodes 3 and 1. This is the same order as edge codes 1 to 3.
 */
package evrilio.talren.business.mesh;

public enum Index {
    _4 {
        @Override
        public double getCoord(Triangle triangle, Axis axis) {
            // For example, node1 at (0,0) and node2 at (2,4) give X 1 for Axis.X and Y 2 for
            // Axis.Y.
            return (axis.getCoord(triangle.getNode1()) + axis.getCoord(triangle.getNode2())) / 2;
        }
    },
    _5 {
        @Override
        public double getCoord(Triangle triangle, Axis axis) {
            return (axis.getCoord(triangle.getNode2()) + axis.getCoord(triangle.getNode3())) / 2;
        }
    },
    _6 {
        @Override
        public double getCoord(Triangle triangle, Axis axis) {
            return (axis.getCoord(triangle.getNode3()) + axis.getCoord(triangle.getNode1())) / 2;
        }
    };

    public abstract double getCoord(Triangle triangle, Axis axis);
}
