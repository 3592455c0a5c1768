package evrilio.common.event;

import java.awt.event.MouseAdapter;

/**
 * A {@link MouseAdapter} that carries its own arguments, like the listeners built on
 * {@link InterfaceWithArgumentsImpl} (which it cannot extend, being a {@link MouseAdapter}).<br>
 */
public abstract class MouseAdapterWithArguments extends MouseAdapter {
	/**
	 * The arguments given at construction, in their order.
	 */
	private final Object[] arguments;

	/**
	 * Constructs the adapter with its arguments.<br>
	 *
	 * @param arguments
	 *            the arguments read back with {@link #getArgument(int)}
	 */
	public MouseAdapterWithArguments(final Object... arguments) {
		// A null array, passed as an explicit null for the varargs, becomes an empty one, so
		// getArgument then throws ArrayIndexOutOfBoundsException.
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
		// An array passed directly is kept as given, not copied, so later changes to it show here.
		return arguments[index];
	}
}
