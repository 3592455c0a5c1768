/*
 * Finds the soil layers crossed by a vertical line under the selected wall's base and returns them
 * in the project's soil layer order. build() places the line at the base line's midpoint, starting
 * at the higher base point and ending at the project's substratum bottom level. It then keeps the
 * enabled polygons with a soil layer that the line passes through. Each call builds a fresh list.
 */
package evrilio.talren.business;

import org.locationtech.jts.geom.LineString;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class WallWaterSoilLayerDataBuilder {

	private final ReadOnlySituation situation;

	/**
	 * Private; instances come only from builder(situation).
	 */
	private WallWaterSoilLayerDataBuilder(ReadOnlySituation situation) {
		this.situation = situation;
	}

	public WallWaterSoilLayerData build() {
		List2<ReadOnlySoilLayer> soilLayers = new SmartList<>();
		// With no situation, no selected wall, or a base that cannot be placed, the result is an
		// empty list.
		if (this.situation != null && this.situation.getSelectedWall() != null) {
			var wallInfo = this.situation.getWallInfoForWall(this.situation.getSelectedWall());
			LineString line = null;
			var baseLine = this.situation.getSelectedWall().getWallType()
				.getAutomaticallyDeterminedBaseLine(this.situation.getSelectedWall());
			// A manual base is used only when both base Ys are entered and takes the higher one.
			// An automatic base takes the higher endpoint of the base line. Both use the base
			// line's mid x, so a base from (2,-1) to (4,-3) starts the line at (3,-1).
			if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE) {
				if (wallInfo.isBasePoint1YEntered() && wallInfo.isBasePoint2YEntered()) {
					double x = (baseLine.getX1() + baseLine.getX2()) / 2.0;
					double y = Math.max(wallInfo.getBasePoint1Y(), wallInfo.getBasePoint2Y());
					line = SegmentUtils.createLineString(x, y, x,
						this.situation.getStage().getProject().getSubstratumBottomCotation());
				}
			} else if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE) {
				double x = (baseLine.getX1() + baseLine.getX2()) / 2.0;
				double y = Math.max(baseLine.getY1(), baseLine.getY2());
				line = SegmentUtils.createLineString(x, y, x,
					this.situation.getStage().getProject().getSubstratumBottomCotation());
			}
			if (line != null) {
				for (var polygon: this.situation.getStage().getProject().getPolygons()) {
					if (this.situation.getStage().isPolygonEnabled(polygon)) {
						var soilLayer = this.situation.getStage().getAffectedSoilLayerForPolygon(polygon);
						if (soilLayer != null) {
							var intersection = line.intersection(
								PolygonUtils.getJTSGeometryFrom(polygon));
							// Results with fewer than two points, such as a single touching point,
							// are ignored, so only layers the line runs through are kept, and each
							// layer is kept once.
							if (!intersection.isEmpty() && intersection.getNumPoints() >= 2)
								if (!soilLayers.contains2(soilLayer)) soilLayers.add(soilLayer);
						}
					}
				}
				// Keep the project's soil layer order
				List2<ReadOnlySoilLayer> list = new SmartList<>();
				for (var soilLayer: this.situation.getStage().getProject().getSoilLayers())
					if (soilLayers.contains2(soilLayer))
						list.add(soilLayer);
				soilLayers.clear();
				soilLayers.addAll(list);
			}
		}
		// The returned object wraps the builder's list itself.
		return new WallWaterSoilLayerData() {

			@Override
			public Sequence<ReadOnlySoilLayer> getSoilLayers() {
				return soilLayers;
			}
		};
	}

	public static WallWaterSoilLayerDataBuilder builder(ReadOnlySituation situation) {
		return new WallWaterSoilLayerDataBuilder(situation);
	}
}
