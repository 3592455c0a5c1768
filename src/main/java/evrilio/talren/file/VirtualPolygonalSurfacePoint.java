package evrilio.talren.file;

/**
 * A point of a polygonal failure surface as read from a file (abscissa, ordinate and pore
 * pressure u), before the situation it belongs to is known.
 */
public class VirtualPolygonalSurfacePoint {

	private final double x;
	private final double y;
	private final double u;

	/**
	 * The values are only set here and are kept as read, with no unit conversion and no range
	 * check.
	 */
	public VirtualPolygonalSurfacePoint(double x, double y, double u) {
		this.x = x;
		this.y = y;
		this.u = u;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getU() {
		return this.u;
	}
}
