package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Selects points closer than the radius to a centre, giving a disc shape.
 */
public class RoundSelectionBounds implements SelectionBounds {

	private final Point2D center;
	private final double radius;

	/**
	 * The radius is not checked: with a zero or negative radius the strict test never holds, so no
	 * point is contained.
	 */
	public RoundSelectionBounds(Point2D center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	@Override
    public boolean contains(Point2D point) {
		// Strict comparison, like SegmentSelectionBounds: a point at exactly the radius is outside.
		return center.distance(point) < radius;
	}

}
