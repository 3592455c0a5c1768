package evrilio.talren.business;

/**
 * Enumeration for the selection context.
 */
public enum StrutSelectionType {

	/** Full strut selection. */
	ALL_THE_STRUT,

	/** Full strut selection without tail line. */
	ALL_THE_STRUT_WITHOUT_TAIL_LINE,

	/** Selection only the head point. */
	JUST_THE_HEAD,

	/** Selection only the tail point. */
	JUST_THE_TAIL;
}
