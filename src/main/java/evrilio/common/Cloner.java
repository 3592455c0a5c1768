package evrilio.common;

/**
 * Makes a copy of an object, for the lists that copy the elements they are given.
 */
public interface Cloner<T>
{
	/**
	 * Makes a copy of the given object.
	 *
	 * @param object the object to copy
	 *
	 * @return the copy
	 */
	public T clone(T object);
}
