package evrilio.common.task;

/**
 * Defines the end mode of the task window.
 */
public enum EndMode {
	/**
	 * The window stays open regardless of the outcome.
	 */
	ALWAYS_KEEP_OPENED,
	/**
	 * The window closes only when no error occurred.
	 */
	CLOSE_IF_NOT_IN_ERROR,
	ALWAYS_CLOSE
}
