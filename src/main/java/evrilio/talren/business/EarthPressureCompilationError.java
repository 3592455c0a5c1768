package evrilio.talren.business;

/**
 * Some error that can occur during integration faces compilation
 */
public enum EarthPressureCompilationError {

	/**
	 * Slice has no intersection with a polygon
	 */
	NO_POLYGON_CROSSED,
	/**
	 * An integration face occurs between two polygons making a choice
	 * between the materials impossible
	 */
	IMPOSSIBLE_CHOICE_BETWEEN_TWO_ADJACENT_POLYGONS,
	/**
	 * More than two adjacent polygons
	 */
	TOO_MUCH_ADJACENT_POLYGONS,
	/**
	 * Adjacent polygon is not a suitable polygon (non monitored or fictitious)
	 */
	NO_ADJACENT_POLYGON
}
