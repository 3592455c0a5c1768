/*
 * Read-only result holding the soil layers found under a wall.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

public interface WallWaterSoilLayerData {

	Sequence<ReadOnlySoilLayer> getSoilLayers();
}
