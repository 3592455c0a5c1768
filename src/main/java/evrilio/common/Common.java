package evrilio.common;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Collections;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.TTCCLayout;
import org.apache.log4j.helpers.DateTimeDateFormat;
import org.apache.log4j.spi.LoggingEvent;

import evrilio.common.event.ActionListenerWithArguments;

@SuppressWarnings({"DanglingJavadoc", "NonAtomicOperationOnVolatileField", "CaughtExceptionImmediatelyRethrown", "WeakerAccess"})
public final class Common {

	/**
	 * The version of this EvriLio Common library
	 */
	public static final String TS_COMMON_VERSION = "2.6.9";

	private static String softwareName;
	private static String softwareVersion;

	private static final Logger LOGGER;
	private static final LoggerProxy LOGGER_PROXY;
	private static int errorDialogCount = 0;
	private static Runnable emergencyTask;
	private static final List2<Runnable> TASKS_AFTER_ERROR;
	private static final List2<LoggerProxy.ButtonContext> ERROR_BUTTONS;

	/**
	 * <p>The DEFAULT_UNCAUGHT_EXCEPTION_HANDLER is an uncaught exception handler that will
	 * open an error window on the event dispatching thread when an uncaught exception occurs.</p>
	 * <p>Usage example:</p>
	 * <pre>{@code
	 *     Common.init(softwareName, softwareVersion);
	 *     Thread.setDefaultUncaughtExceptionHandler(Common.DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
	 * }</pre>
	 */
	public static final Thread.UncaughtExceptionHandler DEFAULT_UNCAUGHT_EXCEPTION_HANDLER;

	/**
	 * Indicates if the logger is active or not
	 */
	public static final boolean LOGGER_ACTIVE;

	/**
	 * Init the static fields
	 */
	static {

		// Installed by callers as the default handler; the error is shown on the event dispatching
		// thread because showErrorDialog builds Swing components. Any throwable raised while
		// reporting is swallowed so the handler can never loop back into itself.
		DEFAULT_UNCAUGHT_EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							Common.getLogger().error(e, (Window) null);
						} catch (Throwable ignored) {}
					}
				});
			}
		};

		boolean loggerActive;
		try {
			// A file or directory named "console" in the working directory switches the logger
			// off; every LoggerProxy method then prints to System.out or System.err instead. Any
			// failure of the check keeps the logger on.
			loggerActive = !new File("console").exists();
		} catch (Throwable t) {
			loggerActive = true;
		}
		LOGGER_ACTIVE = loggerActive;

		Logger tempLogger = null;
		LoggerProxy tempLoggerProxy = null;

		try {

			tempLogger = Logger.getRootLogger();
			// Each line is the date, the level, " - " and the message; thread and category names
			// of the standard layout are left out.
			TTCCLayout layout = new TTCCLayout() {
				public String format(LoggingEvent event) {
					this.buf.setLength(0);
					dateFormat(this.buf, event);
					this.buf.append(event.getLevel().toString());
					this.buf.append(" - ");
					this.buf.append(event.getRenderedMessage());
					this.buf.append(LINE_SEP);
					return this.buf.toString();
				}
			};
			layout.setDateFormat(new DateTimeDateFormat(TimeZone.getDefault()), TimeZone.getDefault());

			// One file per host, user and process, so several instances started from the same
			// folder never share a log. The file rolls over daily, the old file getting a
			// ".yyyy-MM-dd" suffix. If getPID fails here, the name ends in "_-1".
			tempLogger.addAppender(new DailyRollingFileAppender(layout, "log/log_"
					+ InetAddress.getLocalHost().getHostName() + "_"
					+ System.getProperty("user.name") + "_"
					+ getPID() + ".txt", "'.'yyyy-MM-dd"));

			// These two println calls still reach the real console because the streams are
			// redirected only afterwards; once LoggerBridge is installed, anything printed goes
			// into the log file instead.
			if (LOGGER_ACTIVE) {
				System.out.println("The creation of the logger has succeeded");
				System.out.println("Nothing should be written here then");
				tempLogger.setLevel(Level.ALL);
				tempLogger.info("####################################################################################");
				tempLogger.info("Start of logging with TSCommon version " + TS_COMMON_VERSION);
				tempLogger.info("Log level selected: " + tempLogger.getLevel().toString());
				try {
					// System.err is redirected first, so a failure on the second call leaves only
					// System.out on the console.
					System.setErr(new LoggerBridge(tempLogger, true));
					System.setOut(new LoggerBridge(tempLogger, false));
				} catch (SecurityException e) {
					tempLogger.error("Unable to redirect the standard output streams into the logger");
				}
			}

			tempLoggerProxy = new LoggerProxy();

		} catch (Throwable t) {
			// Logger setup failure ends the process with a failure status; connections are closed
			// directly because LOGGER is not yet assigned here.
			System.out.println("Unable to create the logger");
			t.printStackTrace();
			DllLink.logout();
			System.exit(1);
		}

		// Assigned after the try because final static fields may be set only once; both are null
		// if setup failed before exit returned.
		LOGGER = tempLogger;
		LOGGER_PROXY = tempLoggerProxy;

		/**
		 * Log files cleaning (older than 1 month)
		 */
		try {
			// listFiles returns null when the folder is missing, so the loop then throws and lands
			// in the catch as a warning rather than stopping class loading.
			File[] logFiles = new File("log").listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("log_");
				}
			});
			long now = System.currentTimeMillis();
			int count = 0;
			for (File logFile : logFiles) {
				long modified = logFile.lastModified();
				// lastModified returns 0 when the date cannot be read, so such files are kept.
				// 2592000000 ms = 30 * 86400 * 1000, a 30-day age limit.
				if (modified != 0 && (now - modified) > 2592000000L) { //30 days = 1 month = 30*86400*1000
					logFile.delete();
					count++;
				}
			}
			// LOGGER_PROXY is used rather than LOGGER so the count also reaches the console when
			// the logger is off.
			LOGGER_PROXY.info(count + " log files have been deleted");
		} catch (Throwable t) {
			LOGGER_PROXY.warn("Unable to complete the log cleaning (" + t.getClass().getName() + ")");
		}

		LOGGER_PROXY.info("Windows version: " + System.getProperty("os.name") + " "
				+ (is64BitOS() ? "64" : "32") + "-bit"
				+ (is64BitOS() ? " (64-bit may be wrong)" : ""));
		LOGGER_PROXY.info("Java version: " + System.getProperty("java.version") + " "
				+ System.getProperty("sun.arch.data.model") + "-bit");
		LOGGER_PROXY.info("Java home: " + System.getProperty("java.home"));

		// These are created at the end of the static block, so any error reported during
		// initialisation would find them still null.
		TASKS_AFTER_ERROR = new SmartList<>();
		ERROR_BUTTONS = new SmartList<>();
		emergencyTask = new Runnable() {
			@Override
			public void run() {}
		};

	}

	/**
	 * This is a class for static fields and methods only
	 */
	private Common() {}

	/**
	 * Checks if this windows os is a 64-bit one or not.
	 * The result should not be trusted if {@code jre} or {@code jdk}
	 * have been moved from the default folders.
	 * @return {@code true} if the windows os is a
	 * 64-bit one, {@code false} if not or if the detection failed
	 */
	public static boolean is64BitOS() {
		// The check looks only for the 32-bit program folder name that appears on 64-bit Windows;
		// a 64-bit JRE installed elsewhere yields false.
		if (System.getProperty("java.home").contains("Program Files (x86)")) { return true; }
		if (System.getProperty("java.library.path").contains("Program Files (x86)")) { return true; }
		return false;
	}

	/**
	 * Init the TSCommon library correctly.
	 * @param softwareName the name of your software
	 * @param softwareVersion the version of your software
	 */
	public static void init(String softwareName, String softwareVersion) {
		Common.softwareName = softwareName;
		Common.softwareVersion = softwareVersion;
		getLogger().info("TSCommon library version " + TS_COMMON_VERSION + " is loaded and initialized");
		getLogger().info("The software " + softwareName + " version " + softwareVersion + " is started");
		// Only logs whether the formatter uses a comma decimal separator; nothing is changed when
		// it does not.
		char decimalSeparator = GUIFactory.DECIMAL_FORMATTER_00.getDecimalFormat().
				getDecimalFormatSymbols().getDecimalSeparator();
		if (decimalSeparator == ',') {
			getLogger().info("Choosen decimal separator: \"" + decimalSeparator + "\" (ok)");
		} else {
			getLogger().info("Choosen decimal separator: \"" + decimalSeparator + "\" (failed, should be \",\")");
		}
		char groupingSeparator = GUIFactory.DECIMAL_FORMATTER_00.getDecimalFormat().
				getDecimalFormatSymbols().getGroupingSeparator();
		// 160 is the code of the non-breaking space character expected as grouping separator.
		if (groupingSeparator == 160) { //160 means nbsp, for "non breaking space", not "space"
			getLogger().info("Choosen grouping separator: \"" + groupingSeparator + "\" (ok)");
		} else {
			getLogger().info("Choosen grouping separator: \"" + groupingSeparator + "\" (failed, should be \"\u00a0\" (non breakable space))");
		}
	}

	/**
	 * Exits the software properly with closing connections.
	 * @param status the exit status
	 */
	public static void exit(int status) {
		// Logout comes first so connections are closed even when the logger is off.
		DllLink.logout();
		if (LOGGER_ACTIVE) {
			LOGGER.info("Closing the software " + softwareName + " version " + softwareVersion);
			LOGGER.info("End of logging with TSCommon version " + TS_COMMON_VERSION);
		}
		System.exit(status);
	}

	/**
	 * Gets the correct logger object matching this software
	 * @return the logger
	 */
	public static LoggerProxy getLogger() {
		return LOGGER_PROXY;
	}

	/**
	 * <p>Adds a task that should be done after every error handling.</p>
	 * @param taskAfterError a runnable to be launched after the error
	 */
	public static void addTaskAfterError(Runnable taskAfterError) {
		TASKS_AFTER_ERROR.add(taskAfterError);
	}

	/**
	 * Adds a new button on every error dialog.
	 * @param context the context of the button
	 * @see LoggerProxy.ButtonContext
	 */
	public static void addErrorButton(LoggerProxy.ButtonContext context) {
		ERROR_BUTTONS.add(context);
	}

	/**
	 * Sets an emergency task that should be done when the emergency button is pressed.
	 * This is a task that should save the work before exiting.
	 * @param emergencyTask the emergency task
	 */
	public static void setEmergencyTask(Runnable emergencyTask) {
		Common.emergencyTask = emergencyTask;
	}

	/**
	 * Gets the PID (process identifier) of the virtual machine
	 * @return the virtual machine PID
	 */
	public static int getPID() {
		try {
			// The runtime name is usually "pid@host"; the part before "@" is parsed, and any other
			// shape returns -1.
			return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
		} catch (Throwable e) {
			if (LOGGER_ACTIVE) {
				LOGGER.warn("Unable to find the process ID of this virtual machine");
			}
			return -1;
		}
	}

	/**
	 * <p>Gets the first main frame of this Swing application.</p>
	 * @return {@code null} if unable to find, or the first main frame that
	 * is annotated with {@link MainFrame} in the frame tree
	 */
	public static Frame getMainFrame() {
		// Frames are scanned in the order Frame.getFrames returns; the first whose class carries
		// MainFrame wins. The annotation must be on the concrete class itself.
		for (Frame frame : Frame.getFrames()) {
			if (frame.getClass().getAnnotation(MainFrame.class) != null) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * A proxy object for the functional logger
	 * @see #getLogger()
	 */
	public static class LoggerProxy {

		/**
		 * Gets the log file object.
		 * @return the log file, or null if it cannot be found
		 */
		public File getLogFile() {
			// The first DailyRollingFileAppender on the root logger is taken, which is the one
			// added by the static block.
			List2<?> objects = new SmartList<Object>(Collections.list(LOGGER.getAllAppenders()));
			for (Object object : objects) {
				if (object instanceof DailyRollingFileAppender) {
					return new File(((DailyRollingFileAppender) object).getFile());
				}
			}
			return null;
		}

		/**
		 * Writes a TRACE string in the log file.
		 * @param message the message to be written
		 */
		public void trace(String message) {
			if (LOGGER_ACTIVE) {
				LOGGER.trace(message);
			} else {
				System.out.println("trace: " + message);
			}
		}

		/**
		 * Writes a DEBUG string in the log file.
		 * @param message the message to be written
		 */
		public void debug(String message) {
			if (LOGGER_ACTIVE) {
				LOGGER.debug(message);
			} else {
				System.out.println("debug: " + message);
			}
		}

		/**
		 * Writes an INFO string in the log file.
		 * @param message the message to be written
		 */
		public void info(String message) {
			if (LOGGER_ACTIVE) {
				LOGGER.info(message);
			} else {
				System.out.println("info: " + message);
			}
		}

		/**
		 * Writes a WARN string in the log file.
		 * @param message the message to be written
		 */
		public void warn(String message) {
			if (LOGGER_ACTIVE) {
				LOGGER.warn(message);
			} else {
				System.out.println("warn: " + message);
			}
		}

		/**
		 * Writes an ERROR string in the log file.
		 * @param message the message to be written
		 */
		public void silentError(String message) {
			if (LOGGER_ACTIVE) {
				LOGGER.error(message);
			} else {
				System.err.println("error: " + message);
			}
		}

		/**
		 * <p>Writes an ERROR message in the log file.</p>
		 * <p>Always shows a dialog and tries to recover from the exception.</p>
		 * @param complementaryTasksAfterError the additional tasks
		 * that should be done by the {@code complementaryTaskAfterError}
		 * to make the recovery work in some special cases
		 * @param throwable the throwable that should be logged
		 */
		public void error(Throwable throwable, Runnable... complementaryTasksAfterError) {
			error(throwable, (Window) null, complementaryTasksAfterError);
		}

		/**
		 * <p>Writes an ERROR message in the log file.</p>
		 * <p>Always shows a dialog and tries to recover from the exception.</p>
		 * @param complementaryTasksAfterError the additional tasks
		 * that should be done by the {@code complementaryTaskAfterError}
		 * to make the recovery work in some special cases
		 * @param throwable the throwable that should be logged
		 * @param parent the window that should be the parent of the
		 * error dialog that will be shown
		 */
		public void error(Throwable throwable, Window parent, Runnable... complementaryTasksAfterError) {
			if (LOGGER_ACTIVE) {
				// A throwable with no message logs a null message while still logging the stack
				// trace.
				LOGGER.error(throwable.getMessage(), throwable);
			} else {
				System.err.print("error: ");
				throwable.printStackTrace(System.err);
			}
			handleError(throwable, parent, complementaryTasksAfterError);
		}

		/**
		 * Writes a FATAL string in the log file.
		 * @param message the message to be written
		 */
		public void silentFatal(String message) {
			if (LOGGER_ACTIVE) {
				LOGGER.fatal(message);
			} else {
				System.err.println("fatal: " + message);
			}
		}

		/**
		 * <p>Writes a FATAL message in the log file.</p>
		 * <p>Always shows a dialog and tries to recover from the exception.</p>
		 * @param complementaryTasksAfterError the additional tasks
		 * that should be done by the {@code complementaryTaskAfterError}
		 * to make the recovery work in some special cases
		 * @param throwable the throwable that should be logged
		 */
		public void fatal(Throwable throwable, Runnable... complementaryTasksAfterError) {
			fatal(throwable, (Window) null, complementaryTasksAfterError);
		}

		/**
		 * <p>Writes a FATAL message in the log file.</p>
		 * <p>Always shows a dialog and tries to recover from the exception.</p>
		 * @param complementaryTasksAfterError the additional tasks
		 * that should be done by the {@code complementaryTaskAfterError}
		 * to make the recovery work in some special cases
		 * @param throwable the throwable that should be logged
		 * @param parent the window that should be the parent of the
		 * error dialog that will be shown
		 */
		public void fatal(Throwable throwable, Window parent, Runnable... complementaryTasksAfterError) {
			if (LOGGER_ACTIVE) {
				LOGGER.fatal(throwable.getMessage(), throwable);
			} else {
				System.err.print("fatal: ");
				throwable.printStackTrace(System.err);
			}
			handleError(throwable, parent, complementaryTasksAfterError);
		}

		/**
		 * Try to recover from the exception by doing the
		 * tasks needed to recover from this failure.
		 * Operations done:
		 * <ul>
		 *     <li>calls {@link #showErrorDialog(Throwable, Window)} with the given parameters,</li>
		 *     <li>does all the {@link Runnable} that have been set as tasks after error,</li>
		 *     <li>does the {@link Runnable}s that are given as parameters as well.</li>
		 * </ul>
		 * @param complementaryTasksAfterError the additional tasks
		 * that should be done by the {@code complementaryTaskAfterError}
		 * to make the recovery work in some special cases
		 * @param throwable the throwable that should be logged
		 * @param parent the window that should be the parent of the
		 * error dialog that will be shown
		 */
		private static void handleError(Throwable throwable, Window parent, Runnable... complementaryTasksAfterError) {
			// The dialog is shown before the recovery tasks run; global tasks always run before
			// the per-call ones, and an exception from any task stops the ones after it.
			showErrorDialog(throwable, parent);
			for (Runnable taskAfterError : TASKS_AFTER_ERROR) {
				taskAfterError.run();
			}
			for (Runnable complementaryTaskAfterError : complementaryTasksAfterError) {
				complementaryTaskAfterError.run();
			}
		}

		/**
		 * Displays an error message dialog.
		 * @param throwable the throwable to display
		 * @param parent the window that should be the parent of
		 * this dialog window
		 */
		private static void showErrorDialog(Throwable throwable, Window parent) {

			JDialog dialog;
			// With no parent the dialog is non-modal; with a Frame or Dialog parent it is modal,
			// which blocks here until closed.
			if (parent == null) {
				dialog = new JDialog((Frame) null, Resource.getLabel("erreur"));
			} else if (parent instanceof Frame) {
				dialog = new JDialog((Frame) parent, Resource.getLabel("erreur"), true);
			} else if (parent instanceof Dialog) {
				dialog = new JDialog((Dialog) parent, Resource.getLabel("erreur"), true);
			} else {
				dialog = new JDialog(parent, Resource.getLabel("erreur"));
			}
			dialog.setSize(700, 400);
			dialog.setLocationRelativeTo(parent);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// Paired with the increment below; the count drops only when the dialog is disposed.
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					errorDialogCount--;
				}
			});

			JPanel globalPanel = new JPanel(new BorderLayout(10, 10));
			JLabel crossLabel = new JLabel(new ImageIcon(Common.class.getResource("croix.png")));
			globalPanel.add(crossLabel, BorderLayout.WEST);

			JPanel buttonPanel = new JPanel();
			globalPanel.add(buttonPanel, BorderLayout.SOUTH);

			JButton button;

			for (ButtonContext context : ERROR_BUTTONS) {
				button = new JButton(context.getButtonText());
				button.setToolTipText(context.getButtonTooltip());
				// Values are passed as arguments so each listener keeps the action, throwable,
				// button and dialog of its own iteration.
				button.addActionListener(new ActionListenerWithArguments(context.getButtonAction(), throwable, button, dialog) {
					@Override
					public void actionPerformed(ActionEvent e) {
						((ButtonContext.ButtonAction) getArgument(0)).run(
								new ButtonContext.ButtonAction.ButtonActionContext(
										(Throwable) getArgument(1),
										(JButton) getArgument(2),
										(JDialog) getArgument(3)
								)
						);
					}
				});
				buttonPanel.add(button);
			}

			JTextArea errorTextArea = null;
			// If formatting fails, errorTextArea stays null and the copy button does nothing.
			try {
				errorTextArea = new JTextArea(formatStackTrace(throwable));
				errorTextArea.setEditable(false);
				errorTextArea.setTabSize(4);
				JScrollPane errorScrollPane = new JScrollPane(errorTextArea);
				globalPanel.add(errorScrollPane, BorderLayout.CENTER);
			} catch (Throwable ignored) {}

			JButton copyButton = new JButton(Resource.getLabel("copier_bouton"));
			copyButton.setToolTipText(Resource.getLabel("copier_tip"));
			copyButton.addActionListener(new ActionListenerWithArguments(errorTextArea) {
				@Override
				public void actionPerformed(ActionEvent e) {
					JTextArea errorTextArea = (JTextArea) getArgument(0);
					if (errorTextArea != null) {
						errorTextArea.selectAll();
						errorTextArea.copy();
						errorTextArea.requestFocusInWindow();
					}
				}
			});
			buttonPanel.add(copyButton);
			button = new JButton(Resource.getLabel("fermer"));
			button.addActionListener(new ActionListenerWithArguments(dialog) {
				@Override
				public void actionPerformed(ActionEvent e) {
					((JDialog) getArgument(0)).dispose();
				}
			});
			buttonPanel.add(button);

			dialog.setContentPane(globalPanel);

			errorDialogCount++;
			getLogger().debug(errorDialogCount + " error window(s) opened");
			// From the fifth simultaneously open error dialog on, the parent or main frame is
			// hidden and the user is offered to quit, with or without the emergency task.
			if (errorDialogCount >= 5) {
				if (parent != null) {
					parent.setVisible(false);
				} else {
					Frame mainFrame = getMainFrame();
					if (mainFrame != null) {
						mainFrame.setVisible(false);
					}
				}
				buttonPanel.remove(copyButton);
				button = new JButton(Resource.getLabel("quitter_completement_sans_sauver"));
				button.setToolTipText(Resource.getLabel("quitte_completement_sans_sauver"));
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						exit(1);
					}
				});
				buttonPanel.add(button);
				button = new JButton(Resource.getLabel("quitter_completement"));
				button.setToolTipText(Resource.getLabel("quitte_completement"));
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A failing emergency task must not prevent exiting.
						try { emergencyTask.run(); } catch (Throwable ignored) {}
						exit(1);
					}
				});
				buttonPanel.add(button);
			}

			dialog.setVisible(true);

		}

		/**
		 * Formats a throwable with all causes for logging
		 * @param t the throwable to format
		 * @return the formatted string for the file
		 */
		public static String formatStackTrace(Throwable t) {
			// Returns "null" for a null throwable.
			if (t == null) {
				return "" + t;
			}
			String s = t + "\n";
			StackTraceElement[] trace = t.getStackTrace();
			for (int i = 0; i < trace.length; i++) {
				s = s + "\tat " + trace[i] + "\n";
			}
			Throwable cause = t.getCause();
			if (cause != null) {
				s = formatStackTraceAsCause(s, cause, t);
			}
			return s;
		}

		/**
		 * Formats a throwable cause with all causes for logging
		 * @param s the previous string for the log file
		 * @param cause the cause of {@code caused}
		 * @param caused the throwable that was caused by {@code cause}
		 * @return the formatted string for the file
		 */
		private static String formatStackTraceAsCause(String s, Throwable cause, Throwable caused) {
			if (cause == null || caused == null) {
				return s;
			}
			StackTraceElement[] causeTrace = cause.getStackTrace();
			StackTraceElement[] causedTrace = caused.getStackTrace();
			int causeIndex = causeTrace.length - 1;
			int causedIndex = causedTrace.length - 1;
			// Walks both traces from the bottom, counting frames shared with the enclosing
			// throwable. Example: traces of 10 and 8 frames sharing the last 6 print 4 cause
			// frames and "... 6 more".
			while (causeIndex >= 0 && causedIndex >= 0 && causeTrace[causeIndex].equals(causedTrace[causedIndex])) {
				causeIndex--;
				causedIndex--;
			}
			int framesInCommon = causeTrace.length - 1 - causeIndex;
			s = s + "Caused by: " + cause + "\n";
			for (int i = 0; i <= causeIndex; i++) {
				s = s + "\tat " + causeTrace[i] + "\n";
			}
			if (framesInCommon != 0) {
				s = s + "\t... " + framesInCommon + " more\n";
			}
			Throwable causeOfTheCause = cause.getCause();
			if (causeOfTheCause != null) {
				// Recursion follows the cause chain; a cyclic chain would never end.
				s = formatStackTraceAsCause(s, causeOfTheCause, cause);
			}
			return s;
		}

		/**
		 * <p>Context for an additional button in an error dialog.</p>
		 * <p>Those buttons are set by using {@link Common#addErrorButton(ButtonContext)}.</p>
		 * @see Common#addErrorButton(ButtonContext)
		 */
		public static class ButtonContext {

			private final String buttonText;
			private final String buttonTooltip;
			private final ButtonAction buttonAction;

			/**
			 * Creates a new button context
			 * @param buttonText the text of the button
			 * @param buttonTooltip the tooltip of the button
			 * @param buttonAction the action of the button when it is pressed
			 * @see #getButtonAction()
			 * @see #getButtonText()
			 * @see #getButtonTooltip()
			 */
			public ButtonContext(String buttonText, String buttonTooltip, ButtonAction buttonAction) {
				this.buttonText = buttonText;
				this.buttonTooltip = buttonTooltip;
				this.buttonAction = buttonAction;
			}

			/**
			 * Gets the action of the button
			 * @return the action of the button
			 */
			public ButtonAction getButtonAction() {
				return buttonAction;
			}

			/**
			 * Gets the text of the button
			 * @return the text of the button
			 */
			public String getButtonText() {
				return buttonText;
			}

			/**
			 * Gets the tooltip of the button
			 * @return the tooltip of the button
			 */
			public String getButtonTooltip() {
				return buttonTooltip;
			}

			@FunctionalInterface
			public static interface ButtonAction {

				/**
				 * Performs the action of the button.
				 * @param context the context of the action
				 */
				public void run(ButtonActionContext context);

				/**
				 * <p>Context of a button action.</p>
				 */
				public static class ButtonActionContext {

					private final Throwable throwable;
					private final JButton button;
					private final JDialog dialog;

					/**
					 * Creates a new button action context
					 * @param throwable the throwable that has popped
					 * an error window with this button
					 * @param button the button of the action
					 * @param dialog the dialog in which the button is included
					 * @see #getThrowable()
					 * @see #getButton()
					 * @see #getDialog()
					 */
					public ButtonActionContext(Throwable throwable, JButton button, JDialog dialog) {
						this.throwable = throwable;
						this.button = button;
						this.dialog = dialog;
					}

					/**
					 * Gets the throwable that has popped an error window with this button
					 * @return the throwable that has popped an error window with this button
					 */
					public Throwable getThrowable() {
						return throwable;
					}

					/**
					 * Gets the button of the action
					 * @return the button of the action
					 */
					public JButton getButton() {
						return button;
					}

					/**
					 * Gets the dialog in which the button is included
					 * @return the dialog in which the button is included
					 */
					public JDialog getDialog() {
						return dialog;
					}

				}

			}

		}

	}

	/**
	 * <p>A logger print stream is a print stream that will
	 * log all its output on the log file like an output stream.</p>
	 * <p>When the logger is initialized, two instances of this class
	 * will be created and will replace the {@code System.err} and
	 * {@code System.out} streams.</p>
	 * @see Common#LOGGER_ACTIVE
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private static class LoggerBridge extends PrintStream {

		private final Logger logger;
		private final boolean speakAsError;

		/**
		 * Creates a new logger bridge.
		 * @param logger the logger object
		 * @param speakAsError when a message is printed through this stream,
		 *                    the message will be logged as an error if this
		 *                    parameter is {@code true}, and as info if it is
		 *                    {@code false}
		 */
		public LoggerBridge(Logger logger, boolean speakAsError) {
			// The wrapped stream discards bytes; only the overridden print and println methods
			// reach the logger, other write paths are lost.
			super(new OutputStream() {
				public void write(int b) throws IOException {}
			});
			this.logger = logger;
			this.speakAsError = speakAsError;
		}

		/**
		 * Prints an object and then terminate the line.
		 * @param obj the object to print its string value
		 */
		@Override
		public void print(Object obj) {
			// Every print call becomes its own log entry, so print followed by println yields two
			// entries, the second empty.
			if (speakAsError) {
				logger.error(obj);
			} else {
				logger.info(obj);
			}
		}

		/**
		 * Prints a string and then terminate the line.
		 * @param s the string to be printed
		 */
		@Override
		public void print(String s) {
			if (speakAsError) {
				logger.error(s);
			} else {
				logger.info(s);
			}
		}

		/**
		 * Terminates the current line by printing it.
		 */
		@Override
		public void println() {
			if (speakAsError) {
				logger.error("");
			} else {
				logger.info("");
			}
		}

		/**
		 * Prints an object and then terminates the line.
		 * @param x the object to print
		 */
		@Override
		public void println(Object x) {
			if (speakAsError) {
				logger.error(x);
			} else {
				logger.info(x);
			}
		}

		/**
		 * Prints a string and then terminates the line.
		 * @param x The {@code String} to be printed
		 */
		@Override
		public void println(String x) {
			if (speakAsError) {
				logger.error(x);
			} else {
				logger.info(x);
			}
		}

	}

	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	public @interface MainStage {}

	/**
	 * <p>
	 * This annotation marks a {@link Frame} as the main frame,
	 * which is looked up by {@link Common#getMainFrame()}.
	 * </p>
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	public @interface MainFrame {}

}
