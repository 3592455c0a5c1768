package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Defines additional objects for the soil layers of earth pressures
 */
public interface EarthPressureSoilLayerDefinition extends ReadOnlyEarthPressureSoilLayerDefinition, XMLExportablePrototype, ModificationSource {

	/**
	 * The owning situation; the same value is passed to cloneEarthPressureSoilLayerDefinition when
	 * this definition is copied into another situation.
	 */
	@Override
	public Situation getSituation();

	/**
	 * The soil layer these inclination factors and the maximal step apply to, as returned by the
	 * read-only view this interface extends.
	 */
	@Override
	public SoilLayer getSoilLayer();

	/**
	 * Changes the inclination factor of the active earth pressure
	 *
	 * @param activeInclinationFactor the new inclination factor of active earth pressure
	 */
	public void setActiveInclinationFactor(double activeInclinationFactor);

	/**
	 * Changes the inclination factor of the passive earth pressure
	 *
	 * @param passiveInclinationFactor the new inclination factor of passive earth pressure
	 */
	public void setPassiveInclinationFactor(double passiveInclinationFactor);

	/**
	 * Changes the maximal step between calculation points along the earth pressure profile.
	 *
	 * @param maximalStep the new maximal step
	 */
	public void setMaximalStep(double maximalStep);

	/**
	 * Manually clones this {@link EarthPressureSoilLayerDefinition}
	 *
	 * @param newSituation the new situation in which the returned clone is stored.
	 * @return a cloned {@link EarthPressureSoilLayerDefinition}
	 */
	public EarthPressureSoilLayerDefinition cloneEarthPressureSoilLayerDefinition(Situation newSituation);

}
