package evrilio.talren.business;

/**
 * Unmodifiable linear load defined at a point.
 */
public interface ReadOnlyLinearLoad extends ReadOnlyLoad {
	
	/**
	 * Tell whether the abscissa of the load point has been entered.
	 * 
	 * @return true if the abscissa of the load point has been entered and false otherwise.
	 */
	boolean isPointXEntered();
	
	/**
	 * Tell whether the ordinate of the load point has been entered.
	 * 
	 * @return true if the ordinate of the load point has been entered and false otherwise.
	 */
	boolean isPointYEntered();
	
}
