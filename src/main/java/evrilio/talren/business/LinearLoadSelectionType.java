package evrilio.talren.business;

/**
 * Types of selection for linear loads
 *
 */
public enum LinearLoadSelectionType {

	/** Selection for both the head and the tail */
	ALL_THE_LINEAR_LOAD,
	/** Selection for the head */
	JUST_THE_HEAD,
	/** Selection for the tail */
	JUST_THE_TAIL

}
