package evrilio.talren.business;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.apache.poi.util.IntList;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Static helpers that turn the earth pressure range points of a situation into per-layer segments,
 * layer heights and compilation errors.
 */
public class EarthPressureUtils {

	private final static boolean VERBOSE = false;

	private EarthPressureUtils() {
	}

	/**
	 * Compiles the earth pressure profile of the provided situation.
	 *
	 * @param situation the situation whose pressure profile is sought
	 * @return An instance of {@link EarthPressureCompilationResult} that contains the result of compilation.
	 */
	public static EarthPressureCompilationResult compileEarthPressureProfile(final ReadOnlySituation situation) {
		// Results are served through a cache, so repeated calls for the same situation skip the
		// geometric work done in compileEarthPressureProfileImpl.
		return EarthPressureCompilationResultCache.getCompilationResult(situation);
	}

	/**
	 * This method is not meant to be used directly, the {@link #compileEarthPressureProfile(ReadOnlySituation)} method should be used instead.
	 *
	 * @param situation the situation whose pressure profile is sought
	 * @return An instance of {@link EarthPressureCompilationResult} that contains the result of compilation.
	 */
	protected static EarthPressureCompilationResult compileEarthPressureProfileImpl(final ReadOnlySituation situation) {
		final long startTime = System.currentTimeMillis();
		try {
			final Sequence<? extends Vertex> earthPressureRangePoints = situation.getEarthPressureRangePoints();
			final Sequence<? extends ReadOnlyPolygon> polygons = situation.getStage().getProject().getPolygons();

			// The range points are iterated from top to bottom; they are reversed if any of them goes upwards
			final List2<Vertex> vertices;
			{
				// A single upward step anywhere reverses the whole list, so a profile that rises
				// and then falls is still walked in reverse as a whole.
				if (IntStream.range(1, earthPressureRangePoints.size()).anyMatch(index -> earthPressureRangePoints.get(index - 1).getY() < earthPressureRangePoints.get(index).getY())) {
					vertices = new SmartList<>(earthPressureRangePoints.size());
					for (int i = earthPressureRangePoints.size() - 1; i >= 0; i--) {
						vertices.add(earthPressureRangePoints.get(i));
					}
				} else {
					vertices = new SmartList<>(earthPressureRangePoints);
				}
			}

			// These result lists are filled during the iteration over earth pressure range points
			final List2<ReadOnlySoilLayer> distinctSoilLayers = new SmartList<>();
			// Holds the highest Y seen per layer, truncated by METER_FORMATTER; zBottomMap holds
			// the lowest, and both widen across all segments.
			final Map<ReadOnlySoilLayer, Double> zTopMap = new HashMap<>();
			final Map<ReadOnlySoilLayer, Double> zBottomMap = new HashMap<>();

			final List2<Vertex> startPoints = new SmartList<>();
			final List2<Vertex> endPoints = new SmartList<>();

			final List2<ReadOnlySoilLayer> affectedSoilLayers = new SmartList<>();

			final Set<EarthPressureCompilationError> errors = new HashSet<>();

			// Iterating over all segments of the earth pressure profile
			for (int i = 1; i < vertices.size(); i++) {

				final Vertex previousPoint = vertices.get(i - 1);
				final Vertex currentPoint = vertices.get(i);

				final LineString lineString = SegmentUtils.createLineString(previousPoint, currentPoint, ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);

				final Map<ReadOnlyPolygon, Geometry> crossedGeometryMap = new HashMap<>();
				final Map<ReadOnlyPolygon, Geometry> crossedIntersectionMap = new HashMap<>();

				final List2<Coordinate> crossedCoordinates = new SmartList<>();

				// Iterating over all polygons of the project
				for (final ReadOnlyPolygon polygon : polygons) {

					// Ignoring disabled polygons
					if (situation.getStage().isPolygonEnabled(polygon)) {
						final ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(polygon);
						// Layers with zero cohesion and zero friction angle are left out, so their
						// polygons contribute no crossing points.
						if ((soilLayer != null) && ((soilLayer.getCohesion() != 0) || (soilLayer.getFrictionAngle() != 0))) {

							// Inflating by 0.49 mm closes hairline gaps between neighbouring
							// polygons so the segment is not split by them.
							final Geometry geometry = PolygonUtils.getSlightlyInflatedJTSGeometryFrom(polygon, 0.00049, ProjectUtils.GEOMETRY_FACTORY);
							final Geometry intersection = geometry.intersection(lineString);

							// The intersection can be:
							// 1) Empty, which means that the polygon doesn't cross the earth pressure segment
							// 2) A line string, which means that the polygon crosses the earth pressure segment along one segment
							// 3) A multi-line string, meaning that the polygon crosses the earth pressure segment along several segments
							// 4) A geometry collection, which may contain several line strings among other geometries
							// In any case we have to iterate over all line strings so this list is just a container for all these line strings
							final List2<LineString> lineStrings = new SmartList<>();
							if (intersection instanceof LineString) {
								lineStrings.add((LineString) intersection);
							} else if (intersection instanceof MultiLineString) {
								final MultiLineString multiLineString = (MultiLineString) intersection;
								for (int j = 0; j < multiLineString.getNumGeometries(); j++) {
									lineStrings.add((LineString) multiLineString.getGeometryN(j));
								}
							} else if (intersection instanceof GeometryCollection) {
								final GeometryCollection geometryCollection = (GeometryCollection) intersection;
								for (int j = 0; j < geometryCollection.getNumGeometries(); j++) {

									// Ignoring geometries that are not line strings
									if (geometryCollection.getGeometryN(j) instanceof LineString) {
										lineStrings.add((LineString) geometryCollection.getGeometryN(j));
									}
								}
							}
							// Empty branch; a polygon with no line intersection simply adds
							// nothing below.
							if (lineStrings.isEmpty()) {
							}

							// Iterating over all line strings
							for (final LineString currentLineString : lineStrings) {
								// Extracting the line coordinates from the line string
								final Coordinate[] coordinates = currentLineString.getCoordinates();

								// Is the intersection "interesting"?
								final boolean interesting = (coordinates.length == 2) && (coordinates[0].distance(coordinates[1]) >= 0.00115);

								if (interesting) {
									crossedGeometryMap.put(polygon, geometry);
									crossedIntersectionMap.put(polygon, intersection);

									for (final Coordinate coordinate : coordinates) {
										crossedCoordinates.add(coordinate);
									}

									if (!distinctSoilLayers.contains(soilLayer)) {
										distinctSoilLayers.add(soilLayer);
										// The 1 and 0 fallbacks cannot be reached here because an
										// interesting piece always has two coordinates.
										zTopMap.put(soilLayer, Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).map(PropertyPanel.METER_FORMATTER::truncate).max().orElse(1));
										zBottomMap.put(soilLayer, Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).map(PropertyPanel.METER_FORMATTER::truncate).min().orElse(0));
									} else {
										zTopMap.put(soilLayer, Math.max(zTopMap.get(soilLayer), Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).map(PropertyPanel.METER_FORMATTER::truncate).max().orElse(1)));
										zBottomMap.put(soilLayer, Math.min(zBottomMap.get(soilLayer), Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).map(PropertyPanel.METER_FORMATTER::truncate).min().orElse(0)));
									}
								}
							}

						}
					}
				}

				// Restarts the scan after each removal because indices shift; quadratic per pass,
				// fine for the few crossings of one segment.
				boolean changed;
				do {

					changed = false;

					deduplicationLoop:
					for (int j = 0; j < crossedCoordinates.size(); j++) {

						for (int k = j + 1; k < crossedCoordinates.size(); k++) {

							// Removing coordinates that are exactly the same
							if ((crossedCoordinates.get(j).getX() == crossedCoordinates.get(k).getX()) && (crossedCoordinates.get(j).getY() == crossedCoordinates.get(k).getY())) {
								crossedCoordinates.remove(k);
								changed = true;
								break deduplicationLoop;
							}

						}
					}
				} while (changed);

				// A pair of crossing indices closer than the merge threshold, kept with its
				// distance so the nearest pairs seed groups first.
				class Proximity {
					private final int firstIndex;
					private final int secondIndex;
					private final double distance;

					Proximity(final int firstIndex, final int secondIndex, final double distance) {
						this.firstIndex = firstIndex;
						this.secondIndex = secondIndex;
						this.distance = distance;
					}
				}

				final List2<Proximity> proximities = new SmartList<>();

				// Searching for points that are closer than about 1 mm
				for (int j = 0; j < crossedCoordinates.size(); j++) {
					for (int k = j + 1; k < crossedCoordinates.size(); k++) {

						final double distance = crossedCoordinates.get(j).distance(crossedCoordinates.get(k));
						// Threshold is 1 mm plus a 0.0005 mm tolerance, so points exactly 1 mm
						// apart still merge.
						if (distance < 0.0010005) {
							proximities.add(new Proximity(j, k, distance));
						}
					}
				}

				// Finally, sorting by distance
				proximities.sort(Comparator.comparingDouble(proximity -> proximity.distance));

				// When grouping together the proximal coordinates, the problem is: it's possible that some proximities are discontinuous
				// Like I1 / I2 that are a proximity, and I2 / I3 that are a proximity, and I3 / I4 that are a proximity, and I4 / I5 that aren't,
				// but I5 / I6 that are a proximity and so on...

				// What we do
				// We group them together and replace them all by the same coordinate
				// The selected coordinate is the "average" coordinate of all the proximal coordinates

				final Map<Coordinate[], Coordinate> replacements = new HashMap<>();

				// Each pass grows one group transitively from the nearest remaining pair: pairs
				// (1,2) and (2,3) join into {1,2,3}, while a pair (5,6) forms its own group later.
				while (!proximities.isEmpty()) {
					final Set<Proximity> selectedProximities = new HashSet<>();

					// Initialisation
					selectedProximities.add(proximities.getFirst());

					do {
						changed = false;
						for (final Proximity proximity : proximities) {

							if (!selectedProximities.contains(proximity)) {
								final int firstIndex = proximity.firstIndex;
								final int secondIndex = proximity.secondIndex;

								if (selectedProximities.stream().anyMatch(selectedProximity ->
																	  (selectedProximity.firstIndex == firstIndex) ||
																	  (selectedProximity.firstIndex == secondIndex) ||
																	  (selectedProximity.secondIndex == firstIndex) ||
																	  (selectedProximity.secondIndex == secondIndex))) {
									selectedProximities.add(proximity);
									changed = true;
								}
							}
						}
					} while (changed);

					final IntList concernedIndices = new IntList();
					for (final Proximity selectedProximity : selectedProximities) {
						if (!concernedIndices.contains(selectedProximity.firstIndex)) {
							concernedIndices.add(selectedProximity.firstIndex);
						}
						if (!concernedIndices.contains(selectedProximity.secondIndex)) {
							concernedIndices.add(selectedProximity.secondIndex);
						}

						// Removing the grouped pairs guarantees the outer loop terminates.
						proximities.remove(selectedProximity);
					}

					// Now for the tricky part: computing the average coordinate of all the proximal coordinates
					final int[] array = concernedIndices.toArray();

					// The new average coordinate
					double meanX = Arrays.stream(array).mapToObj(crossedCoordinates::get).mapToDouble(Coordinate::getX).sum();
					// Plain mean of the group: points at y 2.0000 and 2.0008 become y 2.0004.
					meanX /= (double) concernedIndices.size();
					double meanY = Arrays.stream(array).mapToObj(crossedCoordinates::get).mapToDouble(Coordinate::getY).sum();
					meanY /= (double) concernedIndices.size();

					// Replacing all these coordinates by their new average.
					replacements.put(Arrays.stream(array).mapToObj(crossedCoordinates::get).toArray(Coordinate[]::new), new Coordinate(meanX, meanY));
				}

				// Replacement happens after all groups are built so the stored indices stay valid
				// while grouping.
				replacements.forEach((oldCoordinates, newCoordinate) -> {
					for (final Coordinate oldCoordinate : oldCoordinates) {
						crossedCoordinates.remove(oldCoordinate);
					}
					crossedCoordinates.add(newCoordinate);
				});

				// Truncating to meter display precision can make distinct points equal, hence the
				// second deduplication pass below.
				for (int j = 0; j < crossedCoordinates.size(); j++) {
					final Coordinate coordinate = crossedCoordinates.get(j);
					final double x = PropertyPanel.METER_FORMATTER.truncate(coordinate.getX());
					final double y = PropertyPanel.METER_FORMATTER.truncate(coordinate.getY());
					if ((x != coordinate.getX()) || (y != coordinate.getY())) {
						crossedCoordinates.set(j, new Coordinate(x, y));
					}
				}

				do {
					changed = false;

					deduplicationLoop:
					for (int j = 0; j < crossedCoordinates.size(); j++) {

						for (int k = j + 1; k < crossedCoordinates.size(); k++) {

							// Removing coordinates that are exactly the same
							if ((crossedCoordinates.get(j).getX() == crossedCoordinates.get(k).getX()) && (crossedCoordinates.get(j).getY() == crossedCoordinates.get(k).getY())) {
								crossedCoordinates.remove(k);
								changed = true;
								break deduplicationLoop;
							}

						}
					}
				} while (changed);

				// Fewer than two distinct crossings means no sub-segment can be formed for this
				// profile segment; processing continues and yields no points.
				if (crossedCoordinates.size() < 2) {
					errors.add(EarthPressureCompilationError.NO_POLYGON_CROSSED);
					Common.getLogger().warn("Aucun polygone n'a été rencontré le long du tracé");
				}

				// Sorted from top to bottom so consecutive coordinates form downward sub-segments,
				// matching the orientation of the vertices.
				crossedCoordinates.sort(Comparator.comparingDouble((Coordinate coordinate) -> coordinate.y).reversed());

				for (int j = 1; j < crossedCoordinates.size(); j++) {
					final Coordinate previousCoordinate = crossedCoordinates.get(j - 1);
					final Coordinate currentCoordinate = crossedCoordinates.get(j);

					// A polygon is adjacent to a coordinate if one of its intersection line strings has a point,
					// or passes, within about 2 mm of that coordinate

					final Predicate<LineString> previousCoordinatePredicate = aLineString -> {
						if (Arrays.stream(aLineString.getCoordinates()).anyMatch(aCoordinate -> aCoordinate.distance(previousCoordinate) < 0.002001)) {
							return true;
						} else {
							return aLineString.distance(encapsulateAsPoint(previousCoordinate)) < 0.002001;
						}
					};

					final Predicate<LineString> currentCoordinatePredicate = aLineString -> {
						if (Arrays.stream(aLineString.getCoordinates()).anyMatch(aCoordinate -> aCoordinate.distance(currentCoordinate) < 0.002001)) {
							return true;
						} else {
							return aLineString.distance(encapsulateAsPoint(currentCoordinate)) < 0.002001;
						}
					};

					// A polygon qualifies when one of its intersection pieces is within 2 mm of
					// both ends of this sub-segment.
					final ReadOnlyPolygon[] adjacentPolygons = crossedIntersectionMap.keySet().stream().filter(polygon -> {
						final Geometry crossedIntersection = crossedIntersectionMap.get(polygon);
						final List2<LineString> lineStrings = new SmartList<>();
						if (crossedIntersection instanceof LineString) {
							lineStrings.add((LineString) crossedIntersection);
						} else if (crossedIntersection instanceof MultiLineString) {
							final MultiLineString multiLineString = (MultiLineString) crossedIntersection;
							for (int k = 0; k < multiLineString.getNumGeometries(); k++) {
								lineStrings.add((LineString) multiLineString.getGeometryN(k));
							}
						} else if (crossedIntersection instanceof GeometryCollection) {
							final GeometryCollection geometryCollection = (GeometryCollection) crossedIntersection;
							for (int k = 0; k < geometryCollection.getNumGeometries(); k++) {

								// Ignoring geometries that are not line strings
								if (geometryCollection.getGeometryN(k) instanceof LineString) {
									lineStrings.add((LineString) geometryCollection.getGeometryN(k));
								}
							}
						}
						return lineStrings.stream().anyMatch(aLineString -> previousCoordinatePredicate.and(currentCoordinatePredicate).test(aLineString));
					}).toArray(ReadOnlyPolygon[]::new);

					// Sub-segments touching no polygon or more than two add no points and no
					// error.
					if (adjacentPolygons.length == 1) {
						startPoints.add(new VertexPoint(previousCoordinate.x, previousCoordinate.y));
						endPoints.add(new VertexPoint(currentCoordinate.x, currentCoordinate.y));

						final ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(adjacentPolygons[0]);
						affectedSoilLayers.add(soilLayer);

					} else if (adjacentPolygons.length == 2) {

						/*
						 * We have to find out which of the two adjacent polygons is actually relevant for us
						 */

						// First check using some xOffset to the right or left if the polygon is actually there
						final double xOffset = (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) ? -0.001 : 0.001;
						final org.locationtech.jts.geom.Point xOffsettedCentralPoint = new org.locationtech.jts.geom.Point(new CoordinateArraySequence(new Coordinate[]{new Coordinate((previousCoordinate.x + currentCoordinate.x) / 2 + xOffset, (previousCoordinate.y + currentCoordinate.y) / 2)}), ProjectUtils.GEOMETRY_FACTORY);

						// The first polygon wins if both contain the probe point.
						if (crossedGeometryMap.get(adjacentPolygons[0]).contains(xOffsettedCentralPoint)) {
							startPoints.add(new VertexPoint(previousCoordinate.x, previousCoordinate.y));
							endPoints.add(new VertexPoint(currentCoordinate.x, currentCoordinate.y));

							final ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(adjacentPolygons[0]);
							affectedSoilLayers.add(soilLayer);

						} else if (crossedGeometryMap.get(adjacentPolygons[1]).contains(xOffsettedCentralPoint)) {
							startPoints.add(new VertexPoint(previousCoordinate.x, previousCoordinate.y));
							endPoints.add(new VertexPoint(currentCoordinate.x, currentCoordinate.y));

							final ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(adjacentPolygons[1]);
							affectedSoilLayers.add(soilLayer);
						} else {

							// Recorded once in the error set however many sub-segments fail; the
							// segment is skipped.
							errors.add(EarthPressureCompilationError.IMPOSSIBLE_CHOICE_BETWEEN_TWO_ADJACENT_POLYGONS);
							System.out.println("Impossible de choisir le bon polygone parmi les deux adjacents");
						}

					}
				}
			}

			final Set<EarthPressureCompilationError> finalErrors = errors;

			// The anonymous result shares the mutable lists and maps built here, so callers and
			// the cache see the same instances.
			return new EarthPressureCompilationResult() {
				@Override
				public Sequence<ReadOnlySoilLayer> getDistinctSoilLayers() {
					return distinctSoilLayers;
				}

				@Override
				public Map<ReadOnlySoilLayer, Double> getZTopMap() {
					return zTopMap;
				}

				@Override
				public Map<ReadOnlySoilLayer, Double> getZBottomMap() {
					return zBottomMap;
				}

				@Override
				public Sequence<Vertex> getStartPoints() {
					return startPoints;
				}

				@Override
				public Sequence<Vertex> getEndPoints() {
					return endPoints;
				}

				@Override
				public Sequence<ReadOnlySoilLayer> getAffectedSoilLayers() {
					return affectedSoilLayers;
				}

				@Override
				public Set<EarthPressureCompilationError> getErrors() {
					return finalErrors;
				}
			};

		} finally {
			final long timeNeeded = System.currentTimeMillis() - startTime;
			// Only runs of 10 ms or more are logged, including those ending in an exception.
			if (timeNeeded >= 10) {
				Common.getLogger().info("Earth pressure profile compiled in " + timeNeeded + " ms");
			}
		}
	}

	/**
	 * Wraps a coordinate as a JTS point for distance checks against line strings.
	 */
	private static org.locationtech.jts.geom.Point encapsulateAsPoint(final Coordinate coordinate) {
		return new org.locationtech.jts.geom.Point(new CoordinateArraySequence(new Coordinate[]{coordinate}), ProjectUtils.GEOMETRY_FACTORY);
	}

}
