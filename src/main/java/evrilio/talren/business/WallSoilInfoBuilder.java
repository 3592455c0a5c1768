/*
 * Computes, for one side of a wall at one stage, the soil surface line running away from the wall
 * and whether the soil polygons touching the wall all share one soil layer. build() gets a
 * flattened project, finds the polygons mapped to the wall, and locates the wall's edges on the
 * stage's slope envelope. From there it walks the envelope upstream or downstream. Each failed
 * step returns a null envelope, false homogeneity and a state naming that step; only full success
 * gives COMPLETED. The fields are set in the constructor and only read by build().
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.kernel.WallFlattenedProject;

public class WallSoilInfoBuilder {

    private final ReadOnlyWall wall;
    private final ReadOnlyProject project;
    private final ReadOnlyStage stage;
    private final ReadOnlySituation situation;
    private final WallSide wallSide;
    
    public WallSoilInfoBuilder(ReadOnlyWall wall, ReadOnlyProject project, ReadOnlyStage stage,
			ReadOnlySituation situation, WallSide wallSide) {
		this.wall = wall;
		this.project = project;
		this.stage = stage;
		this.situation = situation;
		this.wallSide = wallSide;
	}

	public WallSoilInfo build() {
		var wallSoilInfo = new WallSoilInfoImpl();
		WallFlattenedProject wallFlattenedProject = null;
		// An already flattened project is reused as is. Otherwise one is built, and any exception
		// while flattening leaves it null, which gives INVALID_WALL_GEOMETRY.
		if (this.project instanceof WallFlattenedProject) {
			wallFlattenedProject = (WallFlattenedProject) this.project;
		} else {
			try {
				wallFlattenedProject = new WallFlattenedProject(
					this.project, this.stage, this.situation);
			} catch (Exception e) {}
		}
		if (wallFlattenedProject == null) {
			wallSoilInfo.soilTopEnvelope = null;
			wallSoilInfo.homogeneousSoil = false;
			wallSoilInfo.state = WallSoilInfoState.INVALID_WALL_GEOMETRY;
		} else {
			// A result of -1 means the stage is not in the project; otherwise the index picks the
			// matching flattened stage.
			int stageIndex = this.project.getStages().indexOf2(this.stage);
			if (stageIndex == -1) {
				wallSoilInfo.soilTopEnvelope = null;
				wallSoilInfo.homogeneousSoil = false;
				wallSoilInfo.state = WallSoilInfoState.UNKNOWN_STAGE;
			} else {
				var wallFlattenedStage = wallFlattenedProject.getStage(stageIndex);
				// The wall's polygons are the wall map keys whose value is this exact wall
				// instance, compared with == rather than equals.
				var wallPolygons = new SmartList<ReadOnlyPolygon>(
					wallFlattenedProject.getWallMap().entrySet().stream()
						.filter(entry -> entry.getValue() == this.wall)
						.map(Map.Entry::getKey).toArray(ReadOnlyPolygon[]::new));
				if (wallPolygons.isEmpty()) {
					wallSoilInfo.soilTopEnvelope = null;
					wallSoilInfo.homogeneousSoil = false;
					wallSoilInfo.state = WallSoilInfoState.WALL_POLYGON_NOT_FOUND;
				} else {
					var slopeEnvelope = new EnvelopeGenerator(wallFlattenedProject)
						.getSlopeEnvelope(wallFlattenedStage);
					if (slopeEnvelope != null) {
						// Union of the segments of all wall polygons, with an edge shared by two
						// wall polygons kept once.
						List2<Segment> wallPolygonSegments = new SmartList<>();
						for (var wallPolygon: wallPolygons)
							for (var wallPolygonSegment: wallPolygon.getSegments())
								if (!wallPolygonSegments.contains2(wallPolygonSegment))
									wallPolygonSegments.add(wallPolygonSegment);
						var envelopeSegments = slopeEnvelope.getEnvelopeEdges();
						// Maps each wall segment to its position on the envelope and drops the
						// ones not found (-1). Upstream takes the lowest position and downstream
						// the highest, so positions {3,4,5} give 3 and 5. If no wall segment lies
						// on the envelope the result is -1.
						var indexStream = wallPolygonSegments.stream()
							.mapToInt(envelopeSegments::indexOf2)
							.filter(index -> index > -1);
						OptionalInt index;
						if (this.wallSide == WallSide.UPSTREAM) {
							index = indexStream.min();
						} else {
							index = indexStream.max();
						}
						int startingWallEnvelopeSegmentIndex = index.orElse(-1);
						if (startingWallEnvelopeSegmentIndex > -1) {
							// Enabled, non-wall polygons that share at least one segment object
							// with some wall polygon.
							var adjacentPolygons = new SmartList<ReadOnlyPolygon>(
								wallFlattenedProject.getPolygons().stream()
									.filter(polygon -> wallFlattenedStage.isPolygonEnabled(polygon))
									.filter(polygon -> !wallPolygons.contains2(polygon))
									.filter(polygon -> wallPolygons.stream().anyMatch(
										wallPolygon -> areAdjacent(polygon, wallPolygon)))
									.toArray(ReadOnlyPolygon[]::new));
							// First adjacent polygon owning the envelope segment next to the wall
							ReadOnlyPolygon nearPolygon = null;
							// Looks for the envelope edge just before the wall's first edge
							// upstream, or just after its last edge downstream. A start of 3 looks
							// for edge 2 or edge 4. The labeled break leaves both loops at the
							// first match.
							adjacentLoop:
							for (var adjacentPolygon: adjacentPolygons) {
								for (var segment: adjacentPolygon.getSegments()) {
									if (envelopeSegments.indexOf2(segment)
											== startingWallEnvelopeSegmentIndex + (
												wallSide == WallSide.UPSTREAM ? -1 : 1)) {
										nearPolygon = adjacentPolygon;
										break adjacentLoop;
									}
								}
							}
							if (nearPolygon == null) {
								wallSoilInfo.soilTopEnvelope = null;
								wallSoilInfo.homogeneousSoil = false;
								wallSoilInfo.state = WallSoilInfoState.ADJACENT_POLYGON_NOT_FOUND;
							} else {
								var affectedSoilLayer = wallFlattenedStage
									.getAffectedSoilLayerForPolygon(nearPolygon);
								if (affectedSoilLayer == null) {
									wallSoilInfo.soilTopEnvelope = null;
									wallSoilInfo.homogeneousSoil = false;
									wallSoilInfo.state = WallSoilInfoState.SOIL_LAYER_NOT_AFFECTED;
								} else {
									List2<Point2D> soilTopEnvelope = new SmartList<>();
									// Upstream starts with the input vertex of edge 0 and then
									// prepends the output vertices of edges 0 to start-1, so the
									// list runs from the wall outward. A start of 3 gives out(2),
									// out(1), out(0), in(0).
									if (this.wallSide == WallSide.UPSTREAM) {
										soilTopEnvelope.add(slopeEnvelope
											.getInputtingVertexForEdgeAt(0)
												.getPoint2D());
										IntStream.rangeClosed(
												0, startingWallEnvelopeSegmentIndex - 1)
											.mapToObj(theIndex ->
												slopeEnvelope.getOutputtingVertexForEdgeAt(
													theIndex))
											.forEach(point -> soilTopEnvelope.add(
												0, point.getPoint2D()));
									} else {
										// Downstream adds the input vertices of edges start+1 to
										// count-1 and then the output vertex of the last edge. A
										// start of 5 with 8 edges gives in(6), in(7), out(7).
										IntStream.range(
											startingWallEnvelopeSegmentIndex + 1,
												slopeEnvelope.getEnvelopeEdgeCount())
											.mapToObj(theIndex ->
												slopeEnvelope.getInputtingVertexForEdgeAt(
													theIndex))
											.forEach(point -> soilTopEnvelope.add(point.getPoint2D()));
										soilTopEnvelope.add(slopeEnvelope.getOutputtingVertexForEdgeAt(
											slopeEnvelope.getEnvelopeEdgeCount() - 1).getPoint2D());
									}
									wallSoilInfo.soilTopEnvelope = soilTopEnvelope;
									// Compares the layer reference of every adjacent polygon with
									// the first non-null layer found. Leading nulls are skipped,
									// and a later null counts as a difference. The list is never
									// empty here, because nearPolygon was taken from it.
									boolean homogeneousSoil = true;
									ReadOnlySoilLayer soilLayer = null;
									for (var adjacentPolygon: adjacentPolygons) {
										if (soilLayer == null) {
											soilLayer = wallFlattenedStage
												.getAffectedSoilLayerForPolygon(adjacentPolygon);
										} else {
											if (wallFlattenedStage.getAffectedSoilLayerForPolygon(
													adjacentPolygon) != soilLayer) {
												homogeneousSoil = false;
												break;
											}
										}
									}
									wallSoilInfo.homogeneousSoil = homogeneousSoil;
									wallSoilInfo.state = WallSoilInfoState.COMPLETED;
								}
							}
						} else {
							wallSoilInfo.soilTopEnvelope = null;
							wallSoilInfo.homogeneousSoil = false;
							wallSoilInfo.state = WallSoilInfoState.MIN_WALL_ENVELOPE_INDEX_UNDETERMINED;
						}
					} else {
						wallSoilInfo.soilTopEnvelope = null;
						wallSoilInfo.homogeneousSoil = false;
						wallSoilInfo.state = WallSoilInfoState.INVALID_ENVELOPE;
					}
				}
			}
		}
		return wallSoilInfo;
	}
	
    /**
     * Adjacency means holding the very same segment object (==), not overlapping geometry; every
     * pair of segments is tested.
     */
    private static boolean areAdjacent(ReadOnlyPolygon polygon1, ReadOnlyPolygon polygon2) {
        for (var segment1: polygon1.getSegments())
        	for (var segment2: polygon2.getSegments())
        		if (segment1 == segment2) return true;
        return false;
    }

    /**
     * Mutable result whose fields build() writes directly; the getters return them unchanged.
     */
    private class WallSoilInfoImpl implements WallSoilInfo {

		private Sequence<Point2D> soilTopEnvelope;
		private boolean homogeneousSoil;
		private WallSoilInfoState state;
		
		@Override
		public Sequence<Point2D> getSoilTopEnvelope() {
			return this.soilTopEnvelope;
		}

		@Override
		public boolean isHomogeneousSoil() {
			return this.homogeneousSoil;
		}

		@Override
		public WallSoilInfoState getState() {
			return this.state;
		}
		
		@Override
	    public String toString() {
	        return getClass().getSimpleName() + " soilTopEnvelope=" + soilTopEnvelope
	        	+ " homogeneousSoil=" + homogeneousSoil + " state=" + state;
	    }
    }
}
