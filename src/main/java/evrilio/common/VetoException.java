package evrilio.common;

/**
 * Thrown when an action asked by the user is vetoed, for example when the user cancels the
 * closing of a modified project. The caller then leaves things as they are.<br>
 */
@SuppressWarnings("serial")
public class VetoException extends Exception {

	/**
	 * Constructs a veto without message.<br>
	 */
	public VetoException() {
		// No message and no cause: the caller only needs to know that the action was refused.
		super();
	}

	/**
	 * Constructs a veto with the given message.<br>
	 *
	 * @param message
	 *            the reason of the veto
	 */
	public VetoException(final String message) {
		// The message is the only detail a veto carries, since no cause is kept.
		super(message);
	}
}
