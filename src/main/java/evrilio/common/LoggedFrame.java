package evrilio.common;

import javax.swing.JFrame;

/**
 * A {@link JFrame} whose opening, closing request by the user and closing are written in the
 * common log (see {@link LoggedDialog}).<br>
 */
@SuppressWarnings("serial")
public class LoggedFrame extends JFrame {

	/**
	 * Constructs an invisible frame without title.<br>
	 */
	public LoggedFrame() {
		super();
		// Registered in the constructor, before the frame can be shown, so that even its first
		// opening is logged.
		addWindowListener(LoggedDialog.WindowLogger.INSTANCE);
	}
}
