package evrilio.talren.gui.worker;

import evrilio.common.Resource;

/**
 * A message for the case where a segment got imported with the start point being the same as the end point.
 */
public class SamePointsMessage implements     ImportMessage {

	/**
	 * The names of the affected points.
	 */
	private final String pointName1, pointName2;

	/**
	 * Create a new SamePointsMessage
	 * @param pointName the name of the affected point to display to the user.
	 */
	public         SamePointsMessage(String pointName) {
		// With one name, the same name shows on both sides, for example "(P1/P1)".
		this.pointName1 = pointName;
		this.pointName2 = pointName;
	}

	public         SamePointsMessage(String pointName1, String pointName2) {
		this.pointName1 = pointName1;
		this.pointName2 = pointName2;
	}

	@Override public String     getMessage() {
		// The two names are shown in parentheses, separated by a slash, after the text of the
		// label.
		return Resource.getLabel("raison_6") + " (" + pointName1 + "/" + pointName2 + ")";
	}
}
