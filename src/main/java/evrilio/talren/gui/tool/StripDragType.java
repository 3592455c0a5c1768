/*
 * Two strip drag kinds, MOVE_ALL and MODIFY_TAIL, with no further behaviour.
 */
package evrilio.talren.gui.tool;

public enum StripDragType
{
    MOVE_ALL, MODIFY_TAIL;
}
