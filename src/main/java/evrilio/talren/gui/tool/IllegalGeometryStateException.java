package evrilio.talren.gui.tool;

import evrilio.talren.business.Point;

/**
 * An exception used to indicate that a drawn geometry was illegal.
 */
public class IllegalGeometryStateException extends Exception {
	
	/**
	 * Points from the drawn geometry that made it illegal.
	 */
	private final Point[] pair;

	/**
	 * The array is stored without copying, so callers share it.
	 */
	public IllegalGeometryStateException(Point[] pair) {
		super();
		this.pair = pair;
	}
	
	public Point[] getPair() {
		return pair;
	}
}
