package evrilio.talren.business;

/**
 * Distinction of different elements of a Strip that can be selected
 */
public enum StripSelectionType {
	/**
	 * JUST_THE_HEAD and JUST_THE_TAIL select a single end point; ALL_THE_STRIP selects the segment
	 * and both ends.
	 */
	ALL_THE_STRIP, JUST_THE_HEAD, JUST_THE_TAIL
}
