package evrilio.talren.gui;

/**
 * A message to show the user once a project has been opened or imported, as a message dialog
 * with the given title and JOptionPane message type.
 */
public class OpeningMessage {

	/**
	 * All fields are final and set once, so an instance never changes after construction.
	 */
	private final String message;
	private final String title;
	private final int messageType;

	/**
	 * @param message the text of the message (plain or HTML)
	 * @param title the title of the dialog
	 * @param messageType a JOptionPane message type, e.g. JOptionPane.INFORMATION_MESSAGE
	 */
	public OpeningMessage(String message, String title, int messageType) {
		this.message = message;
		this.title = title;
		this.messageType = messageType;
	}

	public String getMessage() {
		return this.message;
	}

	public String getTitle() {
		return this.title;
	}

	public int getMessageType() {
		return this.messageType;
	}

	@Override
	public String toString() {
		// Title and message joined by " : ", e.g. "Import : Done".
		return this.title + " : " + this.message;
	}
}
