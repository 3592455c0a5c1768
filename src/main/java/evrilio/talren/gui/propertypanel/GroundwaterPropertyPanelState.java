/*
 * Button-enabling states of the groundwater panel, applied by setCurrentState.
 */
package evrilio.talren.gui.propertypanel;

public enum GroundwaterPropertyPanelState {

	LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED;
}
