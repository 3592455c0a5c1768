package evrilio.talren.kernel;

/**
 * Thrown when the connection with the calculation kernel cannot be established.
 */
public class ConnectionException extends Exception {

	/**
	 * A fixed version identifier keeps the serialized form of the exception stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the cause of the failure
	 */
	public ConnectionException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the description of the failure
	 * @param cause the cause of the failure
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
