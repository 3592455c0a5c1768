package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericEarthPressureRangePoint;

/**
 * Unmodifiable point of an Earth-pressure range.
 */
public interface ReadOnlyEarthPressureRangePoint extends Vertex, Paintable, Controllable, GenericEarthPressureRangePoint {
	
	/**
	 * Extract the situation of the current point.
	 *
	 * @return the parent situation of the current point.
	 */
	ReadOnlySituation getSituation();
	
}
