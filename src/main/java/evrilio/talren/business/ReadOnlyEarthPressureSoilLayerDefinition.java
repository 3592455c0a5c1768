package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable definition of the Earth pressure in a given soil layer for a situation.
 */
public interface ReadOnlyEarthPressureSoilLayerDefinition extends Controllable {
	
	/**
	 * Extract the situation of the current definition.
	 *
	 * @return the parent situation of the current {@link ReadOnlyEarthPressureSoilLayerDefinition} object.
	 */
	ReadOnlySituation getSituation();
	
	/**
	 * Return the soil layer where the current Earth-pressure definition applies.
	 * 
	 * @return the soil layer of the current Earth-pressure definition.
	 */
	ReadOnlySoilLayer getSoilLayer();
	
	/**
	 * Return the active inclination factor.
	 *
	 * @return the active inclination factor used for the soil layer.
	 */
	double getActiveInclinationFactor();
	
	/**
	 * Return the passive inclination factor.
	 *
	 * @return the passive inclination factor used for the soil layer.
	 */
	double getPassiveInclinationFactor();
	
	/**
	 * Return the maximal step of the current definition.
	 *
	 * @return the maximal step.
	 */
	double getMaximalStep();
	
}
