/*
 * Read-only water definition of one soil layer for a wall in a situation: its seismic behaviour,
 * upper and lower hydraulic potentials, and volumic and drained volumic weights.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWallWaterSoilLayerDefinition extends Controllable {

	public ReadOnlySituation getSituation();

	public ReadOnlySoilLayer getSoilLayer();

	public SoilLayerSeismicBehavior getSoilLayerSeismicBehavior();

	public double getUpperHydraulicPotential();

	public double getLowerHydraulicPotential();

	public double getVolumicWeight();

	public double getDrainedVolumicWeight();
}
