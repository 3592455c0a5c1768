package evrilio.common;

/**
 * Thrown when the licence is refused: no key, an unavailable or outdated driver, an expired key...
 * It carries the status code of the key driver and, when a key was found, its information.<br>
 */
@SuppressWarnings("serial")
public class LicenseException extends Exception {
	/**
	 * The status code returned by the key driver, 0 when the refusal does not come from the driver.
	 */
	private final int haspError;
	/**
	 * The information of the key found, {@code null} if none.
	 */
	private final DllLink.KeyInfo keyInfo;

	/**
	 * Constructs a licence refusal that does not come from the key driver.<br>
	 *
	 * @param message
	 *            the reason of the refusal (possibly {@code null})
	 */
	public LicenseException(final String message) {
		// 0 is the code meaning the refusal does not come from the driver. A driver status of 0
		// given to the other constructors reads the same way.
		this(message, 0, null);
	}

	/**
	 * Constructs a licence refusal with the status code of the key driver.<br>
	 *
	 * @param message
	 *            the reason of the refusal
	 * @param haspError
	 *            the status code returned by the key driver
	 */
	public LicenseException(final String message, final int haspError) {
		this(message, haspError, null);
	}

	/**
	 * Constructs a licence refusal with the status code of the key driver and the information of
	 * the key that was found.<br>
	 *
	 * @param message
	 *            the reason of the refusal
	 * @param haspError
	 *            the status code returned by the key driver
	 * @param keyInfo
	 *            the information of the key found (possibly {@code null})
	 */
	public LicenseException(final String message, final int haspError, final DllLink.KeyInfo keyInfo) {
		// Only the message is passed on; no cause is chained.
		super(message);
		this.haspError = haspError;
		// The reference is stored as it is, and getKeyInfo returns that same object.
		this.keyInfo = keyInfo;
	}

	/**
	 * Retrieves the status code returned by the key driver.<br>
	 *
	 * @return the status code of the key driver, 0 when the refusal does not come from it
	 */
	public int getHaspError() {
		return haspError;
	}

	/**
	 * Retrieves the information of the key that was found.<br>
	 *
	 * @return the information of the key found, {@code null} if none
	 */
	public DllLink.KeyInfo getKeyInfo() {
		return keyInfo;
	}
}
