package evrilio.common;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * A {@link JDialog} whose opening, closing request by the user and closing are written in the
 * common log (see {@link Common#getLogger()}), so that the log tells which windows the user went
 * through before an error.<br>
 */
@SuppressWarnings("serial")
public class LoggedDialog extends JDialog {

	/**
	 * Constructs a modeless dialog without title.<br>
	 *
	 * @param owner
	 *            the owner frame (possibly {@code null})
	 */
	public LoggedDialog(final Frame owner) {
		super(owner);
		// One stateless instance serves every window. A new constructor must register it too, or
		// its windows go unlogged.
		addWindowListener(WindowLogger.INSTANCE);
	}

	/**
	 * Constructs a dialog.<br>
	 *
	 * @param owner
	 *            the owner frame (possibly {@code null})
	 * @param title
	 *            the title of the dialog
	 * @param modal
	 *            {@code true} for a modal dialog
	 */
	public LoggedDialog(final Frame owner, final String title, final boolean modal) {
		super(owner, title, modal);
		addWindowListener(WindowLogger.INSTANCE);
	}

	/**
	 * Constructs a dialog.<br>
	 *
	 * @param owner
	 *            the owner dialog (possibly {@code null})
	 * @param title
	 *            the title of the dialog
	 * @param modal
	 *            {@code true} for a modal dialog
	 */
	public LoggedDialog(final Dialog owner, final String title, final boolean modal) {
		super(owner, title, modal);
		addWindowListener(WindowLogger.INSTANCE);
	}

	/**
	 * The window listener that writes in the common log the opening, the closing request and the
	 * closing of the logged windows.<br>
	 */
	static final class WindowLogger extends WindowAdapter {
		/**
		 * The single instance, shared by all the logged windows.
		 */
		static final WindowLogger INSTANCE = new WindowLogger();

		/**
		 * Not accessible.<br>
		 */
		private WindowLogger() {
		}

		@Override
		public void windowOpened(final WindowEvent e) {
			// Called only the first time the window is made visible.
			log(e.getWindow(), "opened");
		}

		@Override
		public void windowClosing(final WindowEvent e) {
			// Fired only on a user close request, not when the program calls dispose.
			log(e.getWindow(), "closing asked by the user");
		}

		@Override
		public void windowClosed(final WindowEvent e) {
			// Fired once the window is disposed, whether or not the user asked for it.
			log(e.getWindow(), "closed");
		}

		/**
		 * Writes in the log what happened to the window.<br>
		 *
		 * @param window
		 *            the window
		 * @param what
		 *            what happened to it
		 */
		private static void log(final Window window, final String what) {
			// The title stays null for windows that are neither Dialog nor Frame; only the class
			// name is then logged.
			String title = null;
			if (window instanceof Dialog) {
				title = ((Dialog) window).getTitle();
			} else if (window instanceof Frame) {
				title = ((Frame) window).getTitle();
			}
			// A null or empty title is left out, so no empty quotes appear in the log.
			Common.getLogger().info("Window " + window.getClass().getName()
					+ (title == null || title.isEmpty() ? "" : " \"" + title + "\"") + " " + what);
		}
	}
}
