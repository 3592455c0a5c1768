/*
 * Three states of a geometry list: empty, with no row selected, or with a row selected.
 */
package evrilio.talren.gui.propertypanel;

public enum GeometryPropertyPanelState {
	LIST_EMPTY,
	LIST_NOT_SELECTED,
	LIST_SELECTED;
}
