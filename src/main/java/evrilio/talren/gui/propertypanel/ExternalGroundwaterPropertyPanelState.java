/*
 * Selection states of the groundwater table that decide which edit buttons are enabled.
 */
package evrilio.talren.gui.propertypanel;

public enum ExternalGroundwaterPropertyPanelState {

    LIST_EMPTY,
    LIST_NOT_SELECTED,
    LIST_SELECTED;
    
}
