package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericMixedGroundwaterPoint;

/**
 * Unmodifiable groundwater point of a stage.
 */
public interface ReadOnlyMixedGroundwaterPoint extends GenericMixedGroundwaterPoint, Paintable, Controllable {
	
	/**
	 * Return the stage to which the groundwater point belongs.
	 *
	 * @return the stage of the groundwater point.
	 */
	ReadOnlyStage getStage();
	
}
