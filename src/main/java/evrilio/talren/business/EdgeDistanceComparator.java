/*
 * Orders edges so those nearest a fixed reference point come first, using the distance from that
 * point to each edge's equivalent line segment.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class EdgeDistanceComparator<E extends Edge<V>, V extends Vertex> implements Comparator<E> {

	private final Point2D referencePoint;

	/** @param referencePoint the reference point from which edge distance is measured */
	public EdgeDistanceComparator(final Point2D referencePoint) {
		this.referencePoint = referencePoint;
	}

	@Override
	public int compare(final E o1, final E o2) {
		// ptSegDist measures to the bounded segment, so point (3,1) against segment (0,0)-(2,0)
		// gives about 1.41, not 1.
		return Double.compare(o1.getEquivalentLine().ptSegDist(this.referencePoint), o2.getEquivalentLine().ptSegDist(this.referencePoint));
	}
}
