/*
 * Declares three constants naming the kinds of drag applied to an anchor.
 */
package evrilio.talren.gui.tool;

public enum AnchorDragType {
	
	MOVE_ALL, MODIFY_TAIL, MODIFY_GROUTED_UNGROUTED_PRORATA;

}
