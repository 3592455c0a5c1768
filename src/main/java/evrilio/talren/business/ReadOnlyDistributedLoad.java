package evrilio.talren.business;

/**
 * Unmodifiable distributed load defined between two points.
 */
public interface ReadOnlyDistributedLoad extends ReadOnlyLoad {
	
	/**
	 * Test whether the abscissa of the first point of the load has been entered.
	 *
	 * @return true if the abscissa of the first point has been entered and false otherwise.
	 */
	boolean isPoint1XEntered();
	
	/**
	 * Test whether the ordinate of the first point of the load has been entered.
	 *
	 * @return true if the ordinate of the first point has been entered and false otherwise.
	 */
	boolean isPoint1YEntered();
	
	/**
	 * Test whether the abscissa of the second point of the load has been entered.
	 *
	 * @return true if the abscissa of the second point has been entered and false otherwise.
	 */
	boolean isPoint2XEntered();
	
	/**
	 * Test whether the ordinate of the second point of the load has been entered.
	 *
	 * @return true if the ordinate of the second point has been entered and false otherwise.
	 */
	boolean isPoint2YEntered();
	
}
