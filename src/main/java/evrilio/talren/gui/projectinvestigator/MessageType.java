/*
 * Keys for the labels that the action bullets fetch from the investigator.
 */
package evrilio.talren.gui.projectinvestigator;

public enum MessageType
{
	NEW_PROJECT_LABEL,
	OPEN_PROJECT_LABEL,
	DELETE_HISTORY_LABEL
}
