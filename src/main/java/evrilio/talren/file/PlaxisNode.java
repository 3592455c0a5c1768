package evrilio.talren.file;

import evrilio.talren.business.mesh.Node;

/**
 * A geometry node read from a Plaxis file, kept with its identifier so that the lines of the file
 * can refer to it.
 */
public class PlaxisNode implements Node {

	private final double x;
	private final double y;
	private final String id;

	public PlaxisNode(double x, double y, String id) {
		this.x = x;
		this.y = y;
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	@Override
	public double getX() {
		return this.x;
	}

	@Override
	public double getY() {
		return this.y;
	}

	/**
	 * This class implements Node directly rather than extending AbstractNode, so it gives the same
	 * Math.hypot distance itself.
	 */
	@Override
	public double distance(Node point) {
		return Math.hypot(this.x - point.getX(), this.y - point.getY());
	}
}
