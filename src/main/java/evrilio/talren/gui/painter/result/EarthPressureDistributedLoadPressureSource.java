package evrilio.talren.gui.painter.result;

/**
 * Pressure of an earth pressure diagram leg drawn as a distributed load.
 */
public enum EarthPressureDistributedLoadPressureSource {

	/** The soil pressure alone */
	ONLY_SOIL,

	/** The water pressure */
	WATER
}
