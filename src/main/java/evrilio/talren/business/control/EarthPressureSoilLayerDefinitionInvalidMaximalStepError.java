package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureUtils;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;
import evrilio.talren.business.StabilityCalculationType;

/**
 * The control that tests if the maximal step is strictly positive
 */
public class EarthPressureSoilLayerDefinitionInvalidMaximalStepError extends AbstractCachedControl<ReadOnlyEarthPressureSoilLayerDefinition> {
	
	//########################################################
	// CONSTRUCTORS
	//########################################################
	

	/**
	 * Constructor taking an earth pressure soil layer definition.
	 * 
	 * @param earthPressureSoilLayerDefinition The earth pressure soil layer definition to test.
	 */
	public EarthPressureSoilLayerDefinitionInvalidMaximalStepError(ReadOnlyEarthPressureSoilLayerDefinition earthPressureSoilLayerDefinition) {
		super(earthPressureSoilLayerDefinition);
	}
	
	
	//########################################################
	// METHOD IMPLEMENTING CONTROL
	//########################################################

	@Override
	protected boolean isPassedImpl() {
		// If wall calculation, no need to validate
		boolean wallPossible = (this.controllable.getSituation().getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION);
		// It counts as a wall calculation only when the project's type is WALL_CALCULATION and the
		// situation's wall type also reports a wall calculation.
		boolean wallCalculation = wallPossible && this.controllable.getSituation().getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) {
			return true;
		}
		// If no earth pressure analysis, no need to validate
        if(this.controllable.getSituation().getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
            return true;
        }
        // If there is no soil layer fraction controlled by this soil layer definition, no need to validate
        if(!EarthPressureUtils.compileEarthPressureProfile(this.controllable.getSituation()).getDistinctSoilLayers().contains2(this.controllable.getSoilLayer())) {
            return true;
        }
		// The step must be strictly positive, so zero fails.
		return this.controllable.getMaximalStep() > 0;
		
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("pas_maximal_strictement_positif");
	}

}
