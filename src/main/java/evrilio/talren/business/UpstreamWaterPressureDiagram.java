/*
 * Builds the water pressure diagram on the upstream side of a situation's selected wall, laid
 * along the active earth pressure fictitious plane its wall type gives. It always reports the
 * upstream water pressure action and the same inclination at every point.
 */
package evrilio.talren.business;

import evrilio.common.SmartList;

/**
 * Upstream water pressure diagram
 */
public class UpstreamWaterPressureDiagram extends AbstractWaterPressureDiagram
{
	/**
	 * Simple constructor
	 * 
	 * @param situation
	 *            the situation this action belongs to
	 */
	public UpstreamWaterPressureDiagram(final ReadOnlySituation situation)
	{
		// The nested calls run inside out: upstream soil info for the selected wall yields the
		// fictitious plane, its coordinates become VertexPoint vertices, those are split using the
		// situation's maximal step, and the points become a diagram for the stage.
		super(//
				situation, //
				InterstitialPressureProfileUtils.getDiagramFromPoints(
						InterstitialPressureProfileUtils.discretizeAsPoints(//
								new SmartList<>(SegmentUtils.getJTSCoordinatesFrom(//
										situation.getSelectedWall().getWallType()//
												.getActiveEarthPressureFictitiousPlane(//
														situation.getSelectedWall(), //
														situation, //
														new WallSoilInfoBuilder(//
																situation.getSelectedWall(), //
																situation.getStage().getProject(), //
																situation.getStage(), //
																situation, //
																WallSide.UPSTREAM).build()//
										)//
								).stream()//
								.map(coordinate -> new VertexPoint(coordinate.x, coordinate.y))//
								.toArray(Vertex[]::new)),//
								situation.getWallActiveEarthPressureMaximalStep(),//
								situation.getStage()),//
						situation.getStage()));
	}

	@Override
	public ReadOnlyWallAction getAction()
	{
		return WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION;
	}

	@Override
	public double getInclination(final int pointIndex)
	{
		// The point index is ignored.
		return 180.0;
	}

}
