/*
 * Keys for images that the investigator supplies, and getCyclicClockIcon maps any index onto the
 * four clock icons in turn.
 */
package evrilio.talren.gui.projectinvestigator;

public enum ImageType
{
	FEELING_LUCKY_ICON,
	CLOCK1_ICON,
	CLOCK2_ICON,
	CLOCK3_ICON,
	CLOCK4_ICON,
	NEW_PROJECT_ICON,
	OPEN_PROJECT_ICON,
	DELETE_HISTORY_ICON;

	public static ImageType getCyclicClockIcon(int index)
	{
		// A negative index such as -1 leaves a negative remainder and falls through to
		// CLOCK4_ICON.
		if (index % 4 == 0)
			return CLOCK1_ICON;
		else if (index % 4 == 1)
			return CLOCK2_ICON;
		else if (index % 4 == 2)
			return CLOCK3_ICON;
		else
			return CLOCK4_ICON;
	}
}
