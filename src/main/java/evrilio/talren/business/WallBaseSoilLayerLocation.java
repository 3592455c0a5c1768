/*
 * Selects where the sampling line sits: through the wall base midpoint, or rising from its
 * downstream end.
 */
package evrilio.talren.business;

public enum WallBaseSoilLayerLocation {
	UNDER_THE_WALL(), DOWNSTREAM();
}
