package evrilio.talren.gui.propertypanel;

/**
 * Thrown by a cell editor when the text typed in a cell cannot be accepted as a value.
 */
public class InvalidInputException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; only the exception type tells the caller that the typed text was
	 * refused.
	 */
	public InvalidInputException() {
		super();
	}
}
