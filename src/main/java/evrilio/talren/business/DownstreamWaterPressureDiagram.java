/*
 * Builds a water pressure diagram along the downstream side of the selected wall, reported under a
 * fixed downstream action with zero inclination.
 */
package evrilio.talren.business;

import evrilio.common.SmartList;

/**
 * Some diagram of the water pressure given by an hydraulic diagram.
 */
public class DownstreamWaterPressureDiagram extends AbstractWaterPressureDiagram {

	public DownstreamWaterPressureDiagram(ReadOnlySituation situation) {
		// Takes the passive earth pressure fictitious plane of the selected wall, built from
		// downstream soil info, and turns its coordinates into vertices. These are discretized
		// with the passive maximal step when passive pressure is enabled, or the active one
		// otherwise, and then become the diagram. The situation must have a selected wall.
		super(situation, InterstitialPressureProfileUtils.getDiagramFromPoints(
				InterstitialPressureProfileUtils.discretizeAsPoints(
						new SmartList<>(
								SegmentUtils.getJTSCoordinatesFrom(
										situation.getSelectedWall().getWallType().getPassiveEarthPressureFictitiousPlane(
												situation.getSelectedWall(),
												situation, new WallSoilInfoBuilder(situation.getSelectedWall(), situation.getStage().getProject(),
												situation.getStage(), situation, WallSide.DOWNSTREAM).build()))
										.stream().map(coordinate -> new VertexPoint(coordinate.x, coordinate.y))
										.toArray(Vertex[]::new)),
						situation.isWallPassiveEarthPressureEnabled() ? situation.getWallPassiveEarthPressureMaximalStep()
								: situation.getWallActiveEarthPressureMaximalStep(),
						situation.getStage()),
				situation.getStage()));
	}

	@Override
	public ReadOnlyWallAction getAction() {
		return WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION;
	}

	@Override
	public double getInclination(int index) {
		return 0;
	}
}
