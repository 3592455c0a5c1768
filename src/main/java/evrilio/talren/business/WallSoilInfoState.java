/*
 * Final state of a wall soil info build; only COMPLETED carries a usable envelope.
 */
package evrilio.talren.business;

public enum WallSoilInfoState {

	COMPLETED,
	INVALID_WALL_GEOMETRY,
	UNKNOWN_STAGE,
	WALL_POLYGON_NOT_FOUND,
	ADJACENT_POLYGON_NOT_FOUND,
	SOIL_LAYER_NOT_AFFECTED,
	INVALID_ENVELOPE,
	MIN_WALL_ENVELOPE_INDEX_UNDETERMINED
}
