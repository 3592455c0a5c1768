package evrilio.common;

import java.awt.Window;

import javax.swing.JWindow;

/**
 * A {@link JWindow} whose opening and closing are written in the common log (see
 * {@link LoggedDialog}).<br>
 */
@SuppressWarnings("serial")
public class LoggedWindow extends JWindow {

	/**
	 * Constructs a window without owner.<br>
	 */
	public LoggedWindow() {
		super();
		// Registered before the window can be shown, so that its first opening is logged.
		addWindowListener(LoggedDialog.WindowLogger.INSTANCE);
	}

	/**
	 * Constructs a window.<br>
	 *
	 * @param owner
	 *            the owner window (possibly {@code null})
	 */
	public LoggedWindow(final Window owner) {
		super(owner);
		// Every constructor registers the same listener. A constructor added here must register it
		// too.
		addWindowListener(LoggedDialog.WindowLogger.INSTANCE);
	}
}
