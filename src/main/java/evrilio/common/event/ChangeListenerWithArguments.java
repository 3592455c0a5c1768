package evrilio.common.event;

import javax.swing.event.ChangeListener;

/**
 * A {@link ChangeListener} that carries its own arguments (see
 * {@link InterfaceWithArgumentsImpl}).<br>
 */
public abstract class ChangeListenerWithArguments extends InterfaceWithArgumentsImpl<ChangeListenerWithArguments>
		implements ChangeListener {

	/**
	 * Constructs the listener with its arguments.<br>
	 *
	 * @param arguments
	 *            the arguments read back with {@link #getArgument(int)}
	 */
	public ChangeListenerWithArguments(final Object... arguments) {
		// Subclasses write stateChanged and read the values kept here instead of variables that
		// may have changed.
		super(arguments);
	}
}
