/*
 * Orders kernel points by Euclidean distance from the start point fixed at construction, nearer
 * points first.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;
import java.util.Comparator;

/** Komparator porównuj¹cy odleg³oœci punktów od zadanego punktu. */
public class DistanceComparator implements Comparator<KernelPoint> {

	private final KernelPoint	startPoint;

	public DistanceComparator(final KernelPoint startPoint) {
		this.startPoint = startPoint;
	}

	@Override
	public int compare(final KernelPoint o1,final KernelPoint o2) {
		// Both distances are recomputed on every comparison.
		final double distance1 = Point2D.distance(
			this.startPoint.getPoint().getX(),
			this.startPoint.getPoint().getY(),
			o1.getPoint().getX(), o1.getPoint().getY());
		final double distance2 = Point2D.distance(
			this.startPoint.getPoint().getX(),
			this.startPoint.getPoint().getY(),
			o2.getPoint().getX(), o2.getPoint().getY());

		// Points at equal distance, such as (1,0) and (0,1) from the origin, compare as equal.
		if (distance1 == distance2) {
			return 0;
		} else if (distance1 < distance2) {
			return -1;
		} else {
            return 1;
        }
	}
}
