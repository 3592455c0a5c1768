/*
 * Selects one coordinate of a node, so code such as Index can compute both axes with a single
 * formula.
 */
package evrilio.talren.business.mesh;

public enum Axis {
    X {
        @Override
        public double getCoord(Node node) {
            return node.getX();
        }
    },
    Y {
        @Override
        public double getCoord(Node node) {
            return node.getY();
        }
    };

    public abstract double getCoord(Node node);
}
