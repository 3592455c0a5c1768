package evrilio.talren.gui.chart;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * Markers drawn on the points of a curve fragment.
 */
public enum PointStyle {

	/** No marker */
	NONE(0),

	/** A disc */
	CIRCULAR(3),

	/** A small dot */
	LITTLE_POINT(1.5);

	/** Radius of the marker, in pixels at a ratio of 1 */
	private final double radius;

	private PointStyle(double radius) {
		this.radius = radius;
	}

	/**
	 * Fills the marker centred on (x, y) with the current paint of the graphics.
	 * @param ratio the scale of the chart, applied to the marker radius
	 */
	public void fill(Graphics2D g2d, double x, double y, double ratio) {
		// NONE has radius 0 anyway; returning early avoids filling an empty ellipse.
		if (this == NONE) {
			return;
		}
		// E.g. CIRCULAR at ratio 2 fills a disc of radius 6, 12 pixels across.
		double r = radius * ratio;
		g2d.fill(new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
	}
}
