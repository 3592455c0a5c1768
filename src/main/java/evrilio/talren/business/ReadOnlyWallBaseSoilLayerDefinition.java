/*
 * Read-only view of one soil layer's wall-base definition in a situation, exposing limit pressure,
 * tip resistance, net volumic weight, cohesion, friction angle and undrained cohesion; it can be
 * checked as a Controllable.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWallBaseSoilLayerDefinition extends Controllable {

	public ReadOnlySituation getSituation();

	public ReadOnlySoilLayer getSoilLayer();

	public double getEquivalentNetLimitPressure();

	public double getTipResistance();

	public double getNetVolumicWeight();

	public double getCohesion();

	public double getFrictionAngle();

	public double getUndrainedCohesion();
}
