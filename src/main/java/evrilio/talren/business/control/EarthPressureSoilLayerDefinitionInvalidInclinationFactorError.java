package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;

/**
 *  The control that tests if the inclination factor is included in ]-1,1[ if the earth pressure is analysed on the chosen situation and that the corresponding soill layer definition is active or passive.
 *
 **/
public class EarthPressureSoilLayerDefinitionInvalidInclinationFactorError extends AbstractCachedControl<ReadOnlyEarthPressureSoilLayerDefinition> {

	
	//########################################################
	// CONSTRUCTORS
	//########################################################
	

	/**
	 * Constructor taking an earth pressure soil layer definition.
	 * 
	 * @param earthPressureSoilLayerDefinition The earth pressure soil layer definition to test.
	 */
	public EarthPressureSoilLayerDefinitionInvalidInclinationFactorError(ReadOnlyEarthPressureSoilLayerDefinition earthPressureSoilLayerDefinition) {
		super(earthPressureSoilLayerDefinition);
	}
	
	
	//########################################################
	// METHOD IMPLEMENTING CONTROL
	//########################################################

	@Override
	protected boolean isPassedImpl() {
		// If no earth pressure analysis, no need to validate
        if(this.controllable.getSituation().getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
            // Inclination factors are ignored unless the situation's parametrical analysis is
            // EARTH_PRESSURE.
            return true;
        }
        // If active earth pressure is to be computed, validate it
        if(this.controllable.getSituation().getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
        	// For active pressure, only the active factor is checked. It must lie strictly inside
        	// ]-1,1[, so exactly -1 or 1 fails.
        	return this.controllable.getActiveInclinationFactor() > -1 && this.controllable.getActiveInclinationFactor() < 1;
        }
        // Otherwise, validate passive definition
        return this.controllable.getPassiveInclinationFactor() > -1 && this.controllable.getPassiveInclinationFactor() < 1;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		// The %c placeholder in the message receives the soil layer's name, so the user can see
		// which definition is invalid.
		return Resource.getLabel2("rapport_angle_surcharges_angle_frottement_invalide").withString("%c").replacedBy(this.controllable.getSoilLayer().getName()).compiled();
	}

}
