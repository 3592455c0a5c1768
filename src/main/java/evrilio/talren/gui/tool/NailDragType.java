package evrilio.talren.gui.tool;

/**
 * What movement are we trying to do with the mouse ? Are we moving the whole
 * nail or just the tail ? Depending on the location of the mouse, we will want
 * to move either just one part of the nail (the tail), or the whole nail.
 */
public enum NailDragType {
	/**
	 * The whole nail will move.
	 */
	MOVE_ALL,
	/**
	 * The tail of the nail will move.
	 */
	MODIFY_TAIL;
}
