/*
 * Hit-tests a thick segment: a point matches when its distance to the segment between the two
 * endpoints is strictly below the radius.
 */
package evrilio.talren.business.selectionbounds;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class SegmentSelectionBounds implements SelectionBounds {

	private final Point2D point1, point2;
	private final double radius;

	public SegmentSelectionBounds(Point2D point1, Point2D point2, double radius) {
		this.point1 = point1;
		this.point2 = point2;
		this.radius = radius;
	}

	@Override
    public boolean contains(Point2D point) {
		// E.g. endpoints (0,0),(10,0), radius 2: (5,1.5) matches, (12,0) lies exactly 2 away and
		// fails.
		return Line2D.ptSegDist(point1.getX(), point1.getY(), point2.getX(), point2.getY(),
				point.getX(), point.getY()) < radius;
	}

}
