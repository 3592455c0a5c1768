package evrilio.talren.business;

/**
 * Represents the reasons why the value of the interstices pressure can not be determined.
 * <ul>
 * <li>{@code UNABLE_TO_FIND_LOCATION_IN_TRIANGLE},</li>
 * <li>{@code OUTSIDE_OF_MESH},</li>
 * <li>{@code UNABLE_TO_FIND_SUBSTRATUM_BOTTOM_COTATION},</li>
 * <li>{@code UNDER_GROUNDWATER_BOTTOM},</li>
 * <li>{@code OUTSIDE_OF_GROUNDWATER},</li>
 * <li>{@code INVALID_ANGLE},</li>
 * <li>{@code UNABLE_TO_FIND_GROUNDWATER_ZONE},</li>
 * <li>{@code UNABLE_TO_FIND_LOCATION_IN_GROUNDWATER_LEVEL},</li>
 * <li>{@code NO_WATER_DEFINED},</li>
 * <li>{@code NOT_ENOUGH_GROUNDWATER_POINT}.</li>
 * </ul>
 *
 */
public enum InterstitialPressureDiagramValueError {

	/**
	 * We were not able to locate the point in a triangle of the mesh.
	 */
	UNABLE_TO_FIND_LOCATION_IN_TRIANGLE,

	/**
	 * The current point is outside of the mesh.
	 */
	OUTSIDE_OF_MESH,

	/**
	 * We were not able to determine the ordinate of the bottom of the substratum below the current point.
	 */
	UNABLE_TO_FIND_SUBSTRATUM_BOTTOM_COTATION,

	/**
	 * The current point is under the bottom of the groundwater.
	 */
	UNDER_GROUNDWATER_BOTTOM,

	/**
	 * The current point is outside of the groundwater.
	 */
	OUTSIDE_OF_GROUNDWATER,

	/**
	 * Invalid angle error.
	 */
	INVALID_ANGLE,

	/**
	 * No groundwater zone matches with the current point.
	 */
	UNABLE_TO_FIND_GROUNDWATER_ZONE,

	/**
	 * We were not able to find the level of the groundwater at the current point.
	 */
	UNABLE_TO_FIND_LOCATION_IN_GROUNDWATER_LEVEL,

	/**
	 * No water defined error.
	 */
	NO_WATER_DEFINED,
	/**
	 * Not enough groundwater point error: there are not enough points to determine the groundwater.
	 */
	NOT_ENOUGH_GROUNDWATER_POINT

}
