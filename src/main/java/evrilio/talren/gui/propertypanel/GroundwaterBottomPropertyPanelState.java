/*
 * List states mapped to button enablement: empty allows only add, unselected also allows delete
 * all, and selected enables all three.
 */
package evrilio.talren.gui.propertypanel;

public enum GroundwaterBottomPropertyPanelState {
	LIST_EMPTY,
	LIST_NOT_SELECTED,
	LIST_SELECTED;
}
