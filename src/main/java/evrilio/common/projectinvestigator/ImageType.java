package evrilio.common.projectinvestigator;

/**
 * The enum {@code ImageType} lists all the image types used in the application.
 * In addition, it propagates the ease (or the difficulty) to define and
 * implement the set of imaged elements, so that the functionalities and other
 * objects of our systems are suggested by relevant icons.
 * <p>
 * Further information: {@link MessageType}
 *
 */
public enum ImageType {
	/** The icon providing functionality related to random operation. */
	FEELING_LUCKY_ICON,

	/** The first of the clock icons used cyclically. */
	CLOCK1_ICON,
	/** The second of the clock icons used cyclically. */
	CLOCK2_ICON,
	/** The third of the clock icons used cyclically. */
	CLOCK3_ICON,
	/** The fourth of the clock icons used cyclically. */
	CLOCK4_ICON,

	/** The icon associated with the creation of a project. */
	NEW_PROJECT_ICON,
	/** The icon associated with opening an existing project. */
	OPEN_PROJECT_ICON,

	/** The icon associated with clearing the history. */
	DELETE_HISTORY_ICON;

	/**
	 * Retrieves the corresponding icon associated with the clock index passed
	 * as a parameter.<br>
	 *
	 * @param index
	 *            the index of the clock icon to retrieve
	 * @return the corresponding icon associated with the clock index passed as
	 *         a parameter
	 */
	public static ImageType getCyclicClockIcon(final int index) {
		// With a negative index, % gives a negative remainder, so every negative value that is not
		// a multiple of 4 falls through to CLOCK4_ICON.
		if (index % 4 == 0) {
			return CLOCK1_ICON;
		} else if (index % 4 == 1) {
			return CLOCK2_ICON;
		} else if (index % 4 == 2) {
			return CLOCK3_ICON;
		} else {
			return CLOCK4_ICON;
		}
	}
}
