package evrilio.common;

/**
 * An object that has a name shown to the user, and a name for its kind of object.
 */
public interface Nameable
{
	/**
	 * Gets the name of this object.
	 *
	 * @return the name of this object
	 */
	public String getName();

	/**
	 * Gets the name of the kind of this object (for example "point" or "soil layer"), as shown to
	 * the user.
	 *
	 * @return the name of the kind of this object
	 */
	public String getClassName();
}
