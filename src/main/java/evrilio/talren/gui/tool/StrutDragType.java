/*
 * Enumerates the two ways of dragging a strut: moving all of it, or modifying its tail.
 */
package evrilio.talren.gui.tool;

public enum StrutDragType {
	MOVE_ALL,
	MODIFY_TAIL,
}
