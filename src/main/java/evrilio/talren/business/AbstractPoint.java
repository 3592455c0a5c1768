package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Base class for points with smart equals methods
 */
public abstract class AbstractPoint extends Point2D implements Vertex, Paintable, Controllable, ModificationSource {
	/**
	 * x coordinate
	 */
	protected double x;
	/**
	 * y coordinate
	 */
	protected double y;

	/**
	 * Empty constructor
	 */
	protected AbstractPoint() {
		this(0.0, 0.0);
	}

	/**
	 * Regular constructor
	 * 
	 * @param x
	 *            X coordinate
	 * @param y
	 *            Y coordinate
	 */
	protected AbstractPoint(double x, double y) {
		// Coordinates are truncated to the precision of the three-decimal formatter on every
		// assignment.
		this.x = Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000);
		this.y = Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000);
	}

	/**
	 * Conversion constructor
	 * 
	 * @param point
	 */
	protected AbstractPoint(Point2D point) {
		// Coordinates are read with a null guard because this() must come first; the null check
		// then throws.
		this(point != null ? point.getX() : 0.0, point != null ? point.getY() : 0.0);
		if (point == null) {
			throw new IllegalArgumentException("Point must be not null");
		}
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	/**
	 * {@inheritDoc}<br>
	 * Note: a copy of the point with the same coordinates is returned to avoid
	 * reference copy.
	 */
	@Override
	public Point2D getLocation() {
		return new VertexPoint(x, y);
	}

	@Override
	public void setLocation(double x, double y) {
		x = Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000);
		y = Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000);
		// Compares the truncated values, so a move smaller than the kept precision notifies
		// nothing.
		if (this.x != x || this.y != y) {
			// Notifies before the coordinates change.
			getModifiableToNotify().setAsModified(this, null);
		}
		this.x = x;
		this.y = y;
	}

	protected abstract Modifiable getModifiableToNotify();

	/**
	 * @return typical toString of a Point2D
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[" + x + ";" + y + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Point2D is tested before Vertex, so an object that is both is compared as a Point2D.
		if (o instanceof Point2D) {
			return PointUtils.equals(this, (Point2D) o);
		}
		if (o instanceof Vertex) {
			return PointUtils.equals(this, (Vertex) o);
		}
		return false;
	}
}
