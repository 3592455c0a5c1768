/*
 * Finds which soil layers a vertical line through a wall's base crosses, and at what heights.
 * compute goes through the shared cache, and computeImpl does the geometry. In computeImpl, a JTS
 * line is built for the requested location and intersected with every enabled project polygon that
 * has a soil layer assigned. Each crossing updates a per-layer overall Z range and adds one entry
 * per intersected part. Both views are then sorted top-down, one adjacent pair of same-layer
 * entries is merged, and the result is wrapped in an anonymous WallBaseSoilLayerData. A
 * computation that takes 10 ms or more is logged.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class WallBaseSoilLayerDataCalculator {
	private final ReadOnlySituation situation;
	public WallBaseSoilLayerDataCalculator(ReadOnlySituation situation) {
		this.situation = situation;
	}
	
	//==================== Main ====================
	public WallBaseSoilLayerData compute(WallBaseSoilLayerLocation location) {
		return WallBaseSoilLayerDataCache.getComputedData(situation, location);
	}
	
	//==================== Implementation ====================
	protected WallBaseSoilLayerData computeImpl(WallBaseSoilLayerLocation location) {
		// Taken before any work so the finally block times the early return too.
		long startTime = System.currentTimeMillis();
		
		final List2<ReadOnlySoilLayer> distinctSoilLayers = new SmartList<>();
		final Map<ReadOnlySoilLayer, Double> distinctSoilLayerZTopMap = new HashMap<>();
		final Map<ReadOnlySoilLayer, Double> distinctSoilLayerZBottomMap = new HashMap<>();

		final List2<Map.Entry<ReadOnlySoilLayer, Pair<Double, Double>>> successiveSoilLayersAndZLevels = new SmartList<>();
		
		// The finally block runs on both return paths.
		try {
			//Check data before execution
			if (this.situation == null || this.situation.getSelectedWall() == null) {
				// Z getters on this empty result throw NullPointerException when unboxing a
				// missing map value, and index getters throw on any index.
				return new WallBaseSoilLayerData() {
					@Override public Sequence<ReadOnlySoilLayer> getDistinctSoilLayers() {
						return distinctSoilLayers;
					}

					@Override public double getDistinctSoilLayerZTop(ReadOnlySoilLayer distinctSoilLayer) {
						return distinctSoilLayerZTopMap.get(distinctSoilLayer);
					}

					@Override public double getDistinctSoilLayerZBottom(ReadOnlySoilLayer distinctSoilLayer) {
						return distinctSoilLayerZBottomMap.get(distinctSoilLayer);
					}

					@Override public Sequence<ReadOnlySoilLayer> getSuccessiveSoilLayers() {
						List2<ReadOnlySoilLayer> successiveSoilLayers = new SmartList<>(successiveSoilLayersAndZLevels.size());
						successiveSoilLayersAndZLevels.stream()
						.map(Map.Entry::getKey) //ReadOnlySoilLayer from Entry no matter the pair in value
		                .forEach(successiveSoilLayers::add);
						return successiveSoilLayers;
					}
					@Override public double getSuccessiveSoilLayerZTop(int index) {
						return successiveSoilLayersAndZLevels.get(index).getValue().getLeft();
					}
					@Override public double getSuccessiveSoilLayerZBottom(int index) {
						return successiveSoilLayersAndZLevels.get(index).getValue().getRight();
					}
				};
			}
			
			//Wall Action Base Top point
			Line2D bottomLevelLine = this.situation.getSelectedWall().getWallType().getBottomLevelLine(this.situation.getSelectedWall());
		    // Sets the length of the downstream line.
		    double arbitraryHeight = this.situation.getSelectedWall().getWallType().getArbitraryLength(this.situation.getSelectedWall());
			LineString lineString = null; 
		    
			// UNDER_THE_WALL drops a line from the bottom line's midpoint down to the project's
			// substratum bottom level.
			if (location == WallBaseSoilLayerLocation.UNDER_THE_WALL) {
			    //Ligne verticale sous le mur
				double meanX = GUIFactory.DECIMAL_FORMATTER_000.truncate((bottomLevelLine.getX1() + bottomLevelLine.getX2())/2d);
				double meanY = GUIFactory.DECIMAL_FORMATTER_000.truncate((bottomLevelLine.getY1() + bottomLevelLine.getY2())/2d);
				
			    lineString = new LineString(new CoordinateArraySequence(new Coordinate[] { 
							new Coordinate(meanX, meanY)
							, new Coordinate(meanX, this.situation.getStage().getProject().getSubstratumBottomCotation())
							}), ProjectUtils.GEOMETRY_FACTORY);
			} else {
			    //Ligne verticale juste en aval du mur
			    lineString = new LineString(new CoordinateArraySequence(new Coordinate[] { 
							new Coordinate(bottomLevelLine.getX2(), bottomLevelLine.getY2())
							, new Coordinate(bottomLevelLine.getX2(), bottomLevelLine.getY2() + arbitraryHeight)
							}), ProjectUtils.GEOMETRY_FACTORY);
			}
			
			//Evaluate intersections
			for(ReadOnlyPolygon polygon : this.situation.getStage().getProject().getPolygons()) {
				// Polygons disabled in this stage are skipped.
				if(this.situation.getStage().isPolygonEnabled(polygon)) {
					ReadOnlySoilLayer soilLayer = this.situation.getStage().getAffectedSoilLayerForPolygon(polygon);
					
					// Polygons with no soil layer assigned in this stage are skipped.
					if (soilLayer != null) {
						Geometry intersection = lineString.intersection(PolygonUtils.getJTSGeometryFrom(polygon));
						
						// A touch at a single point gives fewer than two points and no length, so
						// it adds nothing.
						if (intersection.isEmpty() || intersection.getNumPoints() < 2) {
							//Do nothing
						} else {
							Coordinate[] coordinates = intersection.getCoordinates();
							
							
							//1) Manage list of distinct soil layers
							if (!distinctSoilLayers.contains2(soilLayer)) {
								distinctSoilLayers.add(soilLayer);
								// Top is the highest y and bottom the lowest among intersection
								// points: y values 8 and 3 give 8..3. The orElse defaults are not
								// reached, since at least two points exist here.
								distinctSoilLayerZTopMap.put(soilLayer, Arrays.stream(coordinates).mapToDouble(point -> point.y).max().orElse(1));
								distinctSoilLayerZBottomMap.put(soilLayer, Arrays.stream(coordinates).mapToDouble(point -> point.y).min().orElse(0));
							} else {
								// The same layer met in another polygon widens its range instead
								// of adding a duplicate.
								distinctSoilLayerZTopMap.put(soilLayer,  Math.max(distinctSoilLayerZTopMap.get(soilLayer), Arrays.stream(coordinates).mapToDouble(point -> point.y).max().orElse(1)));
								distinctSoilLayerZBottomMap.put(soilLayer,  Math.min(distinctSoilLayerZBottomMap.get(soilLayer), Arrays.stream(coordinates).mapToDouble(point -> point.y).min().orElse(0)));
							}
							
							//2) Manage list of successive soil layers
							for (int g = 0; g < intersection.getNumGeometries(); g++) {
								Coordinate[] partCoordinates = intersection.getGeometryN(g).getCoordinates();
								// Parts with fewer than two coordinates, such as isolated points,
								// are skipped.
								if (partCoordinates.length < 2) {
									continue;
								}
								// Stored as (top Z, bottom Z), the order the getters and the merge
								// step read.
								successiveSoilLayersAndZLevels.add(new AbstractMap.SimpleEntry<>(soilLayer, new ImmutablePair<>(
										Arrays.stream(partCoordinates).mapToDouble(point -> point.y).max().orElse(1)
										, Arrays.stream(partCoordinates).mapToDouble(point -> point.y).min().orElse(0))
								));
							}
						}
					}
				}
			}
			
			//Sort by descending Z_Top order
			distinctSoilLayers.sort(Comparator.comparingDouble((ReadOnlySoilLayer soilLayer) -> distinctSoilLayerZTopMap.get(soilLayer)).reversed());
			successiveSoilLayersAndZLevels.sort(Comparator.comparingDouble((Map.Entry<ReadOnlySoilLayer, Pair<Double, Double>> e) -> e.getValue().getLeft()).reversed());
			
			//Manage duplicates of successive soil layers
			for (int i=1; i<successiveSoilLayersAndZLevels.size(); i++) {
				if (successiveSoilLayersAndZLevels.get(i-1).getKey() == successiveSoilLayersAndZLevels.get(i).getKey()) {
					Map.Entry<ReadOnlySoilLayer, Pair<Double, Double>> firstEntry = successiveSoilLayersAndZLevels.remove(i-1); 
					// Removing at i-1 again takes the second entry, since the first removal
					// shifted the list left.
					Map.Entry<ReadOnlySoilLayer, Pair<Double, Double>> secondEntry = successiveSoilLayersAndZLevels.remove(i-1); 
					successiveSoilLayersAndZLevels.add(i-1, 
							new AbstractMap.SimpleEntry<>(firstEntry.getKey(),	new ImmutablePair<>(firstEntry.getValue().getLeft(), secondEntry.getValue().getRight())));
					break;
				}
			}

			
			//THE data
			return new WallBaseSoilLayerData() {
				@Override public Sequence<ReadOnlySoilLayer> getDistinctSoilLayers() {
					return distinctSoilLayers;
				}

				@Override public double getDistinctSoilLayerZTop(ReadOnlySoilLayer distinctSoilLayer) {
					return distinctSoilLayerZTopMap.get(distinctSoilLayer);
				}

				@Override public double getDistinctSoilLayerZBottom(ReadOnlySoilLayer distinctSoilLayer) {
					return distinctSoilLayerZBottomMap.get(distinctSoilLayer);
				}

				@Override public Sequence<ReadOnlySoilLayer> getSuccessiveSoilLayers() {
					// A new list is built on each call, holding only the layers in entry order.
					List2<ReadOnlySoilLayer> successiveSoilLayers = new SmartList<>(successiveSoilLayersAndZLevels.size());
					successiveSoilLayersAndZLevels.stream()
					.map(Map.Entry::getKey) //ReadOnlySoilLayer from Entry no matter the pair in value
	                .forEach(successiveSoilLayers::add);
					return successiveSoilLayers;
				}
				@Override public double getSuccessiveSoilLayerZTop(int index) {
					return successiveSoilLayersAndZLevels.get(index).getValue().getLeft();
				}
				@Override public double getSuccessiveSoilLayerZBottom(int index) {
					return successiveSoilLayersAndZLevels.get(index).getValue().getRight();
				}
			};		
		} finally {
			// Elapsed time in milliseconds, measured on every exit, including exceptions.
			long timeNeeded = System.currentTimeMillis() - startTime;
			// Shorter runs are not logged.
			if (timeNeeded >= 10) {
				Common.getLogger().info("Wall base soil layer data computed in " + timeNeeded + " ms");	
			}
		}
	}
}
