package evrilio.talren.business;

/**
 * Unmodifiable moment load applied at a point.
 */
public interface ReadOnlyMoment extends ReadOnlyLoad {
	
	/**
	 * Name of the parameter forcing the generation of a new serial number.
	 */
	String FORCE_GENERATE_SERIAL = "forceGenerateSerial";
	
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
