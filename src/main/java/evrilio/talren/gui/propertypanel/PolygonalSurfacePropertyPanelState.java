package evrilio.talren.gui.propertypanel;

/**
 * Represents the different states of the PolygonalSurfacePropertyPanel object.
 */
public enum PolygonalSurfacePropertyPanelState
{
    /**
     * Set when the situation has no polygonal surface points; add is the only action enabled.
     */
    LIST_EMPTY,
    LIST_NOT_SELECTED,
    LIST_SELECTED;
}
