package evrilio.common.event;

import javax.swing.event.ListSelectionListener;

/**
 * A {@link ListSelectionListener} that carries its own arguments (see
 * {@link InterfaceWithArgumentsImpl}).<br>
 */
public abstract class ListSelectionListenerWithArguments extends
		InterfaceWithArgumentsImpl<ListSelectionListenerWithArguments> implements ListSelectionListener {

	/**
	 * Constructs the listener with its arguments.<br>
	 *
	 * @param arguments
	 *            the arguments read back with {@link #getArgument(int)}
	 */
	public ListSelectionListenerWithArguments(final Object... arguments) {
		// The arguments are handed to InterfaceWithArgumentsImpl, which keeps them for
		// getArgument; valueChanged is left to the subclass.
		super(arguments);
	}
}
