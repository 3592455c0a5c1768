/*
 * Checked decoding failure, an IOException subtype. Its constructors can append the offending
 * line, and optionally the expected one, to the message, each wrapped in # marks.
 */
package evrilio.talren.file;

import java.io.IOException;

public class DecoderException extends IOException {

	public DecoderException(String message) {
		super(message);
	}

	public DecoderException(String message, String foundLine) {
		super(message + " [found line : #" + foundLine + "#]");
	}

	public DecoderException(String message, String expectedLine, String foundLine) {
		super(message + " [found line : #" + foundLine
				+ "# instead of #" + expectedLine + "#]");
	}

	public DecoderException(Exception cause) {
		super(cause);
	}
}
