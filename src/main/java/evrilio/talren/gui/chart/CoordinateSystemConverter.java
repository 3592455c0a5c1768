package evrilio.talren.gui.chart;

import java.awt.geom.Point2D;

/**
 * Converts points from one coordinate system to another, e.g. from real values to component
 * pixels.
 */
@FunctionalInterface
public interface CoordinateSystemConverter {

	Point2D convert(double x, double y);

	default Point2D convert(Point2D point) {
		return convert(point.getX(), point.getY());
	}

	/**
	 * Plain Euclidean distance between the two points, in whatever system both are expressed in.
	 */
	static double distance(Point2D point1, Point2D point2) {
		return point1.distance(point2);
	}
}
