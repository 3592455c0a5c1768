/*
 * States of the range list that decide which range buttons are enabled.
 */
package evrilio.talren.gui.propertypanel;

public enum EarthPressurePropertyPanelState {
	LIST_EMPTY,
	LIST_NOT_SELECTED,
	LIST_SELECTED
}
