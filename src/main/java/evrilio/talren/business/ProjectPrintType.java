package evrilio.talren.business;

/**
 * The only print type for a project is its data.
 */
public enum ProjectPrintType {

	/**
	 * The single constant, so code switching on this type has one case.
	 */
	DATA;
}
