package evrilio.common.event;

/**
 * Base of the listeners that carry their own arguments.<br>
 * <br>
 * An anonymous listener created in a loop or from changing variables keeps the values given to
 * its constructor and reads them back with {@link #getArgument(int)}, instead of reading
 * variables that may have changed when the event arrives.<br>
 *
 * @param <T>
 *            the concrete listener type
 */
public abstract class InterfaceWithArgumentsImpl<T extends InterfaceWithArgumentsImpl<T>> {
	/**
	 * The arguments given at construction, in their order.
	 */
	private final Object[] arguments;

	/**
	 * Constructs the listener with its arguments.<br>
	 *
	 * @param arguments
	 *            the arguments kept by this listener (possibly none)
	 */
	protected InterfaceWithArgumentsImpl(final Object... arguments) {
		// A null array (an explicit (Object[]) null) is kept as no argument.
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	/**
	 * Retrieves the argument at the given index.<br>
	 *
	 * @param index
	 *            the index of the argument, in the order given to the constructor
	 * @return the argument at the given index
	 * @throws ArrayIndexOutOfBoundsException
	 *             if there is no argument at this index
	 */
	public Object getArgument(final int index) {
		// An array passed explicitly is kept as it is, so the caller's later changes to it show
		// here. A varargs call builds a fresh array that only this listener holds.
		return arguments[index];
	}
}
