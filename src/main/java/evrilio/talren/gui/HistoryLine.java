package evrilio.talren.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A line of the history shown at the bottom of the main window: a message and the time it was
 * added.
 */
public class HistoryLine {

	private final String text;
	private final Date date;

	/**
	 * @param text the message of the line
	 */
	public HistoryLine(String text) {
		this.text = text;
		// The time is taken when the line is made, not when it is shown.
		this.date = new Date();
	}

	/**
	 * @return the message of the line
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the time and the message, as the history shows them
	 */
	@Override
	public String toString() {
		// A new format on every call means no SimpleDateFormat is shared, since that class is not
		// thread-safe. HH is the 24-hour clock, e.g. "[14:05:09] message", with no date.
		return "[" + new SimpleDateFormat("HH:mm:ss").format(date) + "] " + text;
	}
}
