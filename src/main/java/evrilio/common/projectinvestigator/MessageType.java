package evrilio.common.projectinvestigator;

/**
 * The enum {@code MessageType} lists all types of messages used in the
 * application.<br>
 * <p> Further information: {@link ImageType}
 *
 */
public enum MessageType {
	/** The message associated with the creation of a project. */
	NEW_PROJECT_LABEL,
	/** The message associated with opening an existing project. */
	OPEN_PROJECT_LABEL,

	/** The message associated with clearing the history. */
	DELETE_HISTORY_LABEL;
}
