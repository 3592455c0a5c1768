package evrilio.talren.business;

/**
 * Unmodifiable groundwater point.
 */
public interface ReadOnlyGroundwaterPoint extends ReadOnlyMixedGroundwaterPoint {
	
	/**
	 * Return the angle of the current groundwater point.
	 *
	 * @return the angle of the current groundwater point.
	 */
	double getAngle();
	
}
