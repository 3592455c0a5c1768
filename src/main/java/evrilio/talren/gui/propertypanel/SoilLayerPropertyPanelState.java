package evrilio.talren.gui.propertypanel;

/**
 * Enumeration driving the current behavior of the soil layer property panel.
 * 
 */
public enum SoilLayerPropertyPanelState
{
	/** Indicates that the current list displayed is the project soil layer list. */
	SOIL_LAYER_PROJECT_SELECTED,
	
	/** Indicates that the current list displayed is the soil layer database. */
	SOIL_LAYER_DATABASE_SELECTED
}
