package evrilio.common;

/**
 * Decides which objects a filter keeps.
 */
public interface Selector<T>
{
	/**
	 * Tells whether the given candidate is kept.
	 *
	 * @param candidate the object to test
	 *
	 * @return {@code true} if and only if the candidate is kept
	 */
	public boolean shouldSelect(T candidate);
}
