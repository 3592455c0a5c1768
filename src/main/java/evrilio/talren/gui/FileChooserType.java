/*
 * Two modes a file chooser dialog can take: opening or saving.
 */
package evrilio.talren.gui;

public enum FileChooserType
{
	OPEN_DIALOG, SAVE_DIALOG
}
