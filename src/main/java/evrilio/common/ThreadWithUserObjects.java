package evrilio.common;

/**
 * A {@link LoggedThread} that carries user objects, given at construction and read back with
 * {@link #getUserObject(int)} by {@link #run2()}. It can also be handed as a plain
 * {@link Runnable}, for example to {@code SwingUtilities.invokeLater}, any error of
 * {@link #run2()} being reported to the common logger.<br>
 */
public abstract class ThreadWithUserObjects extends LoggedThread {
	/**
	 * The user objects, in their order.
	 */
	private final Object[] userObjects;

	/**
	 * Constructs the thread with its name and its user objects.<br>
	 *
	 * @param name
	 *            the name of the thread
	 * @param userObjects
	 *            the user objects read back with {@link #getUserObject(int)}
	 */
	public ThreadWithUserObjects(final String name, final Object... userObjects) {
		super(null, name);
		// A null array, as from passing (Object[]) null, becomes empty, so any index throws
		// ArrayIndexOutOfBoundsException. A non-null array is kept as given, not copied: later
		// changes by the caller show through.
		this.userObjects = userObjects == null ? new Object[0] : userObjects;
	}

	/**
	 * Retrieves the user object at the given index.<br>
	 *
	 * @param index
	 *            the index of the user object, in the order given to the constructor
	 * @return the user object at the given index
	 * @throws ArrayIndexOutOfBoundsException
	 *             if there is no user object at this index
	 */
	public Object getUserObject(final int index) {
		return userObjects[index];
	}
}
