/*
 * Three states for a list: empty, no selection, or a selection.
 */
package evrilio.talren.gui.propertypanel;

public enum MeshNodeAndMeshTrianglePropertyPanelState {

	LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED;

}
