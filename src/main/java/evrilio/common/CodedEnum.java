package evrilio.common;

/**
 * An enum whose constants each carry an integer code, as read and written by the calculation
 * kernel and the older file formats.
 */
public interface CodedEnum
{
	/**
	 * Gets the code of this constant.
	 *
	 * @return the code of this constant
	 */
	public int getCode();
}
