/*
 * Read-only earth-pressure diagram for one wall action in a situation, paintable and controllable.
 * It is made of getLegCount() legs, each addressed by an index and giving top and bottom vertices
 * with their q values, an inclination, its failure spirals and the index of the critical spiral
 * among them.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.result.FailureSpiral;

public interface ReadOnlyWallEarthPressureDiagram extends Paintable, Controllable {

	public ReadOnlySituation getSituation();

	public ReadOnlyWallAction getAction();

	public int getLegCount();

	public Vertex getTopPoint(int legIndex);

	public double getTopQ(int legIndex);

	public Vertex getBottomPoint(int legIndex);

	public double getBottomQ(int legIndex);

	public double getInclination(int legIndex);

	public Sequence<FailureSpiral> getFailureSpirals(int legIndex);

	public int getCriticalFailureSpiralIndex(int legIndex);
}
