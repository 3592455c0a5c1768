/*
 * Mouse and keyboard events that can originate a selection.
 */
package evrilio.talren.gui.tool;

public enum SelectionSource
{
    MOUSE_PRESSED, 
    MOUSE_CLICKED, 
    MOUSE_DRAGGED, 
    ESCAPE_KEY_PRESSED
}
