package evrilio.talren.business;

/**
 * A writable linear load. To be able to distinguish linear loads that have been entered and the ones that have been interpolated.<br>
 * 
 * @see ReadOnlyLinearLoad
 *
 */
public interface LinearLoad extends ReadOnlyLinearLoad, Load {

	/**
	 * Records whether the X coordinate was entered rather than interpolated.
	 */
	void setPointXEntered(boolean b);

	/**
	 * Records whether the Y coordinate was entered rather than interpolated.
	 */
	void setPointYEntered(boolean b);

}
