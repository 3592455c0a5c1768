package evrilio.talren.business.control;

import org.locationtech.jts.geom.Polygon;

import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;

/**
 * The control that tests if each earth pressure range point is within the slightly raised soil.
 */
public class EarthPressureRangePointAboveEnvelopeError extends AbstractCachedControl<ReadOnlyEarthPressureRangePoint> {

	
	//########################################################
	// CONSTRUCTORS
	//########################################################
	

	/**
	 * Constructor taking an earth pressure range point.
	 * 
	 * @param earthPressureRangePoint The earth pressure range point to test.
	 */
	public EarthPressureRangePointAboveEnvelopeError(ReadOnlyEarthPressureRangePoint earthPressureRangePoint) {
		super(earthPressureRangePoint);
	}
	
	
	//########################################################
	// METHOD IMPLEMENTING CONTROL
	//########################################################

	@Override
	protected boolean isPassedImpl() {
        // The check applies only when the situation's parametrical analysis is EARTH_PRESSURE. In
        // every other case the control passes.
        if(this.controllable.getSituation().getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
            return true;
        }
        Polygon soilPolygon = ControlUtils.getSlightlyRaisedJTSSoilPolygon(this.controllable.getSituation().getStage());
        // When no raised soil polygon can be built for the stage, the point cannot be checked and
        // the control passes.
        if (soilPolygon == null) {
        	return true;
        }
		// The point is tested against the slightly raised soil polygon, so a point just on the
		// ground line still counts as inside.
		return ControlUtils.contains(soilPolygon, this.controllable);
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		// The %i placeholder in the message receives the point's 1-based position in its
		// situation. For example, index 0 is shown as 1.
		return Resource.getLabel2("intervalle_recherche_hors_sol").withString("%i").replacedBy("" + (this.controllable.getSituation().indexOf(this.controllable) + 1)).compiled();
	}

}
