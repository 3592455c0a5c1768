package evrilio.common;

/**
 * Links an object to another one, for example an enum constant to its image.
 */
public interface Linker<A, B>
{
	/**
	 * Gets the object linked to the given one.
	 *
	 * @param object the object whose linked object is asked for
	 *
	 * @return the linked object
	 */
	public B link(A object);
}
