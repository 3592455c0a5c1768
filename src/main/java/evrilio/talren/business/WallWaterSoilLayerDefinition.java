package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Mutable form of a soil layer definition attached to a situation. Setters apply to this
 * situation's data.
 */
public interface WallWaterSoilLayerDefinition
	extends ReadOnlyWallWaterSoilLayerDefinition, XMLExportablePrototype, ModificationSource {

    // -------------------------------------------------------------------------------------------
    // Getters & Setters
    // -------------------------------------------------------------------------------------------

    @Override
    Situation getSituation();

    /**
     * Returns a <code>SoilLayer</code>.
     * @return the soil layer targeted by this <code>WallWaterSoilLayerDefinition</code>.
     */
    @Override
    SoilLayer getSoilLayer();

    /**
     * Sets the contextual seismic behavior of the soil layer.
     * @param soilLayerSeismicBehavior The contextual seismic behavior of the soil layer to set.
     */
	void setSoilLayerSeismicBehavior(SoilLayerSeismicBehavior soilLayerSeismicBehavior);

    /**
     * Sets the hydraulic potential of the upper limit of this <code>SoilLayer</code>.
     * @param upperHydraulicPotential The upper hydraulic potential to set.
     */
    void setUpperHydraulicPotential(double upperHydraulicPotential);

    /**
     * Sets the hydraulic potential of the lower limit of this <code>SoilLayer</code>.
     * @param lowerHydraulicPotential The lower hydraulic potential to set.
     */
    void setLowerHydraulicPotential(double lowerHydraulicPotential);
    
    /**
     * Sets the volumic weight of the soil layer.
     * @param volumicWeight The volumic weight of the soil layer to set.
     */
    void setVolumicWeight(double volumicWeight);

    /**
     * Sets the drained volumic weight of the soil layer.
     * @param drainedVolumicWeight The drained volumic weight of the soil layer to set.
     */
    void setDrainedVolumicWeight(double drainedVolumicWeight);

    /**
     * Clones this <code>WallWaterSoilLayerDefinition</code>.
     * @param situation The situation to attach to.
     * @return A cloned object in every point.
     */
    WallWaterSoilLayerDefinition cloneWallWaterSoilLayerDefinition(Situation situation);
}
