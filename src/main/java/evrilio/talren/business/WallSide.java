package evrilio.talren.business;

/**
 * Side of a wall: upstream is the retained soil side (active earth pressure), downstream the
 * other side (passive earth pressure).
 */
public enum WallSide {

	/**
	 * Upstream lies on the smaller abscissae, as WallType sets out.
	 */
	UPSTREAM,

	DOWNSTREAM
}
