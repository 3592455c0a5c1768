/*
 * A node at a mid-edge point of a triangle. Each coordinate is computed from the corners through
 * Index on its first read and then cached.
 */
package evrilio.talren.business.mesh;

public class SubparametricNode extends AbstractNode {
    private final Triangle triangle;
    private final Index index;
    /**
     * NaN marks a coordinate that has not been computed yet; if the computed value is itself NaN,
     * it is recomputed on every read.
     */
    private double cachedX;
    private double cachedY;

    public SubparametricNode(Triangle triangle, Index index) {
        this.triangle = triangle;
        this.index = index;
        this.cachedX = Double.NaN;
        this.cachedY = Double.NaN;
    }

    @Override public double getX() {
        if (Double.isNaN(cachedX)) {
            cachedX = index.getCoord(triangle, Axis.X);
        }
        return cachedX;
    }

    @Override public double getY() {
        if (Double.isNaN(cachedY)) {
            cachedY = index.getCoord(triangle, Axis.Y);
        }
        return cachedY;
    }
}
