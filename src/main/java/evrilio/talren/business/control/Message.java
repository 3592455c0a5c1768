package evrilio.talren.business.control;

/**
 * A message to be displayed thanks to a {@link Control} to the user in the Talren application.
 */

public class Message {

	private final String			message;
	private final ControlGravity	gravity;


	/**
	 * The constructor.
	 * @param message the displayed message.
	 * @param gravity its gravity (a constant of {@link ControlGravity}).
	 */
	public Message(final String message, final ControlGravity gravity) {
		// The message text and its gravity are stored as given, with no null check, and can never
		// change afterwards.
		this.message = message;
		this.gravity = gravity;
	}


	/**
	 * Gives the displayed message.
	 * @return it.
	 */
	public String getMessage() {
		return message;
	}


	/**
	 * Gives its gravity.
	 * @return a constant of {@link ControlGravity}.
	 */
	public ControlGravity getGravity() {
		return gravity;
	}

}
