package evrilio.common;

/**
 * An object whose methods synchronize on a lock object, which callers can hold across several
 * calls.
 */
public interface Synchronized
{
	/**
	 * Gets the object this object synchronizes on.
	 *
	 * @return the lock object
	 */
	public Object getLockObject();
}
