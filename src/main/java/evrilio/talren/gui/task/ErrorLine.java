package evrilio.talren.gui.task;

/**
 * An error message of the kernel with the number of times it appeared. Two lines are equal when
 * they carry the same message, whatever their counts.
 */
public class ErrorLine {

	private final String message;
	/**
	 * The count starts at 1 and only grows, through increment. Nothing resets it.
	 */
	private int count;

	/**
	 * @param message the message, seen once so far
	 */
	public ErrorLine(String message) {
		this.message = message;
		this.count = 1;
	}

	public String getMessage() {
		return message;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Counts one more appearance of the message.
	 */
	public void increment() {
		// count is not part of equals or hashCode, so incrementing a line held in a hash set or
		// map leaves it where it is.
		count++;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ErrorLine)) {
			return false;
		}
		String otherMessage = ((ErrorLine) obj).message;
		return (message == null) ? otherMessage == null : message.equals(otherMessage);
	}

	@Override
	public int hashCode() {
		// Only the message is hashed, to agree with equals. A null message hashes to 0 and equals
		// only another line with a null message.
		return (message == null) ? 0 : message.hashCode();
	}
}
