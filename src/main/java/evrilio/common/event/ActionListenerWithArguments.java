package evrilio.common.event;

import java.awt.event.ActionListener;

/**
 * An {@link ActionListener} that carries its own arguments (see
 * {@link InterfaceWithArgumentsImpl}).<br>
 */
public abstract class ActionListenerWithArguments extends InterfaceWithArgumentsImpl<ActionListenerWithArguments>
		implements ActionListener {

	/**
	 * Constructs the listener with its arguments.<br>
	 *
	 * @param arguments
	 *            the arguments read back with {@link #getArgument(int)}
	 */
	public ActionListenerWithArguments(final Object... arguments) {
		// Subclasses write actionPerformed and read the values kept here instead of variables that
		// may have changed.
		super(arguments);
	}
}
