/*
 * Builds a read-only project view in which the outlines of the enabled walls are cut into the
 * project's own geometry. The constructor unions each wall's shapes and intersects their outlines
 * with every project segment. It splits segments at those crossings, adds the outline edges as
 * segments and merges points that share coordinates. It then runs the polygonizer on the result
 * and links each new polygon to the wall that contains it. Points, segments, polygons, stages,
 * soil layers and the envelope cache key come from this view, and almost every other getter
 * forwards to the base project.
 */
package evrilio.talren.kernel;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AnchorType;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.EnvelopeCacheKey;
import evrilio.talren.business.IntervalDivisionAlgorithm;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.NailCorrosivity;
import evrilio.talren.business.NailSteelType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonReplacementDescriptor;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.PolygonizableProject;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsCalculationMethod;
import evrilio.talren.business.ReadOnlyBackground;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyLoad;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlyReinforcement;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Read-only project whose points, segments and polygons are rebuilt around the enabled walls, with
 * one extra soil layer per enabled wall appended after the base project's layers. Everything is
 * computed once in the constructor, and the instance is not changed afterwards.
 */
public class WallFlattenedProject implements ReadOnlyProject {

	/**
	 * Source of every value this view does not recompute; most getters simply forward to it.
	 */
	private final ReadOnlyProject baseProject;
	/**
	 * Stage that decides which walls are enabled; when it is null, every wall of the base project
	 * is used.
	 */
	private final ReadOnlyStage baseStage;
	/**
	 * Used only as part of the envelope cache key.
	 */
	private final ReadOnlySituation baseSituation;

	/**
	 * Base project points plus the new points at wall crossings and wall outline vertices, after
	 * coincident points have been merged.
	 */
	private final Sequence<Point> points;
	/**
	 * Segments of the flattened geometry: untouched base segments, split pieces of base segments,
	 * and wall outline edges.
	 */
	private final Sequence<Segment> segments;
	/**
	 * Output of the polygonizer on the flattened geometry, sorted by name.
	 */
	private final Sequence<ReadOnlyPolygon> polygons;
	/**
	 * Maps a flattened polygon to the enabled wall whose area contains it; polygons outside every
	 * wall have no entry.
	 */
	private final Map<ReadOnlyPolygon, ReadOnlyWall> wallMap;
	/**
	 * One soil layer per enabled wall, in enabled-wall order; served after the base project's soil
	 * layers.
	 */
	private final Sequence<ReadOnlySoilLayer> additionalSoilLayers;
	private final Map<ReadOnlyWall, ReadOnlySoilLayer> additionalSoilLayerMap;
	/**
	 * One wrapper per base stage, at the same index as in baseProject.getStages().
	 */
	private final Sequence<WallFlattenedStage> stages;

	/**
	 * Steps run in a fixed order: crossings of wall outlines with segments are collected first,
	 * base segments are split at them, outline edges are added, coincident points are merged, and
	 * only then is the polygonizer run. The wall map, the soil layers and the stages are built
	 * from its output, and stages are assigned last, so each WallFlattenedStage receives this
	 * object before that field is set.
	 */
	@SuppressWarnings({ "OptionalGetWithoutIsPresent", "ConstantConditions" })
	public WallFlattenedProject(ReadOnlyProject baseProject, ReadOnlyStage baseStage, ReadOnlySituation baseSituation) {

		this.baseProject = baseProject;
		this.baseStage = baseStage;
		this.baseSituation = baseSituation;

		// A null base stage enables every wall; otherwise the stage decides for each wall.
		Sequence<? extends ReadOnlyWall> enabledWalls = baseProject.getWalls().filter(wall -> baseStage == null ? true : baseStage.isWallEnabled(wall));
		// Wall to union of its shapes; a wall without shapes is stored with a null value, which
		// the wall lookup later filters out.
		Map<ReadOnlyWall, Geometry> enabledWallGeometryMap = new HashMap<>(enabledWalls.size());
		Geometry enabledWallsGeometry = null;

		// Wall outline crossings with base segments, truncated by the three-decimal formatter,
		// with no two equal in 2D and none at an existing project point.
		List2<Coordinate> intersectionCoordinates = new SmartList<Coordinate>();

		Sequence<Point> projectPoints = baseProject.getPoints();
		Sequence<Segment> projectSegments = baseProject.getSegments();
		// Filled only while some enabled wall has an outline. If none has one, the crossing list
		// stays empty, so the null entries are never dereferenced in the split loop below.
		Map<Segment, LineString> lineStringMap = new HashMap<>(projectSegments.size());
		// Outline of each enabled wall that has shapes; these outlines are split into edges after
		// the base segments have been cut.
		List2<Geometry> shapes1DGeometries = new SmartList<>(enabledWalls.size());

		for (ReadOnlyWall enabledWall : enabledWalls) {

			// Area (union of shape polygons) and outline (union of exterior rings) of the current
			// wall; both stay null if the wall has no shapes.
			Geometry shapes2DGeometry = null;
			Geometry shapes1DGeometry = null;

			for (Shape shape : enabledWall.getShapes()) {

				// Each AWT shape becomes a JTS polygon built with the millimeter geometry factory
				// used for every geometry in this constructor.
				Polygon shapePolygon = PolygonUtils.getJTSPolygonFrom(shape, ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);

				if (shapes2DGeometry == null) {
					shapes2DGeometry = shapePolygon;
				} else {
					shapes2DGeometry = shapes2DGeometry.union(shapePolygon);
				}

				// Only the exterior ring joins the outline, so holes in a shape never produce
				// crossings or outline edges.
				LinearRing exteriorRing = shapePolygon.getExteriorRing();
				if (shapes1DGeometry == null) {
					shapes1DGeometry = exteriorRing;
				} else {
					shapes1DGeometry = shapes1DGeometry.union(exteriorRing);
				}

			}

			// Stored even when null, so the map has one entry per enabled wall.
			enabledWallGeometryMap.put(enabledWall, shapes2DGeometry);
			if (shapes2DGeometry != null) {
				if (enabledWallsGeometry == null) {
					enabledWallsGeometry = shapes2DGeometry;
				} else {
					enabledWallsGeometry = enabledWallsGeometry.union(shapes2DGeometry);
				}
			}

			if (shapes1DGeometry != null) {
				shapes1DGeometries.add(shapes1DGeometry);
				// Every base segment is tested against this wall's outline. The line string is
				// rebuilt for each wall, and the map keeps the last one, which has the same
				// geometry.
				for (Segment segment : projectSegments) {
					LineString lineString = SegmentUtils.createLineString(segment.getPoint1(), segment.getPoint2(), ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
					lineStringMap.put(segment, lineString);
					// The intersection may hold isolated points or collinear overlap pieces;
					// getCoordinates returns every vertex of either kind, so both ends of an
					// overlap become crossings.
					Geometry intersection = shapes1DGeometry.intersection(lineString);
					Coordinate[] coordinates = intersection.getCoordinates();
					for (Coordinate coordinate : coordinates) {
						// Coordinates are passed through the formatter's truncate when that
						// changes them, so the same crossing computed from two segments lands on
						// one value.
						if (coordinate.getX() != GUIFactory.DECIMAL_FORMATTER_000.truncate(coordinate.getX()) || coordinate.getY() != GUIFactory.DECIMAL_FORMATTER_000.truncate(coordinate.getY())) {
							coordinate = new Coordinate(GUIFactory.DECIMAL_FORMATTER_000.truncate(coordinate.getX()), GUIFactory.DECIMAL_FORMATTER_000.truncate(coordinate.getY()));
						}
						final Coordinate coordinate_ = coordinate;
						// Drops crossings already recorded, comparing X and Y only.
						if (intersectionCoordinates.stream().noneMatch(aCoordinate -> aCoordinate.equals2D(coordinate_))) {
							// Drops crossings that fall on an existing base point after the same
							// truncation, so no duplicate point is created at a segment endpoint
							// the wall passes through.
							if (projectPoints.stream().noneMatch(point -> GUIFactory.DECIMAL_FORMATTER_000.truncate(point.getX()) == coordinate_.getX() &&
									GUIFactory.DECIMAL_FORMATTER_000.truncate(point.getY()) == coordinate_.getY())) {
								intersectionCoordinates.add(coordinate);
							}
						}
					}
				}
			}

		}

		LineString activeEarthPressureFictitiousPlaneLineString = null;
		LineString passiveEarthPressureFictitiousPlaneLineString = null;

		// JTS point for each crossing, needed for the distance tests against line strings. JTS
		// coordinates hash and compare on X and Y, so the map is keyed by position.
		Map<Coordinate, org.locationtech.jts.geom.Point> pointMap1 = new HashMap<>(intersectionCoordinates.size());
		intersectionCoordinates.forEach(coordinate -> {
			org.locationtech.jts.geom.Point point = pointMap1.put(coordinate,
					new org.locationtech.jts.geom.Point(new CoordinateArraySequence(new Coordinate[] {coordinate}), ProjectUtils.MILLIMETER_GEOMETRY_FACTORY));
		});

		// Starts with every base point; new points are appended as segments are split and outline
		// edges are added.
		List2<Point> intermediatePoints = new SmartList<>(projectPoints);
		List2<Segment> intermediateSegments = new SmartList<>(projectSegments.size());
		// Crossing coordinate to the point created for it; outline edges later reuse these points
		// so the same crossing does not get a second point.
		Map<Coordinate, Point> pointMap2 = new HashMap<>(intersectionCoordinates.size());
		// Splits each base segment at every crossing that lies within 8.0E-4 of it, which also
		// catches crossings moved slightly off the segment by truncation.
		for (Segment segment : projectSegments) {
			LineString lineString = lineStringMap.get(segment);
			List2<Coordinate> nearCoordinates = new SmartList<>();
			for (Coordinate intersectionCoordinate : intersectionCoordinates) {
				if (lineString.distance(pointMap1.get(intersectionCoordinate)) < 8.0E-4) {
					nearCoordinates.add(intersectionCoordinate);
				}
			}
			// A segment with no crossing is kept as the same instance.
			if (nearCoordinates.isEmpty()) {
				intermediateSegments.add(segment);
			} else {
				// Crossings are ordered by distance from point1 so the pieces form a chain.
				// Example: a segment from (0,0) to (10,0) with crossings at x=7 and x=3 is sorted
				// to 3, 7 and yields (0,0)-(3,0), (3,0)-(7,0) and (7,0)-(10,0).
				nearCoordinates.sort(Comparator.comparingDouble(coordinate -> Point2D.distance(coordinate.getX(), coordinate.getY(), segment.getPoint1().getX(), segment.getPoint1().getY())));
				for (int i = 0; i < nearCoordinates.size(); i++) {
					Coordinate nearCoordinate = nearCoordinates.get(i);
					// New point named after its X and Y. A crossing near two segments gets one
					// point per segment, and pointMap2 keeps the last; the merge step below joins
					// such duplicates.
					Point point = new StandardPoint(null, nearCoordinate.getX() + "/" + nearCoordinate.getY(), nearCoordinate.getX(), nearCoordinate.getY());
					intermediatePoints.add(point);
					pointMap2.put(nearCoordinate, point);
					var previousPoint = i == 0 ? segment.getPoint1() : pointMap2.get(nearCoordinates.get(i - 1));
					secureAddSegment(previousPoint, point, intermediateSegments);
				}
				// Closes the chain from the crossing farthest from point1 to point2.
				var previousPoint = pointMap2.get(nearCoordinates.getLast());
				secureAddSegment(previousPoint, segment.getPoint2(), intermediateSegments);
			}
		}

		// Each wall outline is broken into two-vertex line strings. A union of rings yields a
		// LineString or a MultiLineString; other geometry types contribute no edges.
		List2<LineString> unitLineStrings = new SmartList<>();
		for (Geometry shapes1DGeometry : shapes1DGeometries) {
			List2<LineString> rawLineStrings = new SmartList<>();
			if (shapes1DGeometry instanceof LineString) {
				rawLineStrings.add((LineString) shapes1DGeometry);
			} else if (shapes1DGeometry instanceof MultiLineString multiLineString) {
				for (int i = 0; i < multiLineString.getNumGeometries(); i++) {
					rawLineStrings.add((LineString) multiLineString.getGeometryN(i));
				}
			}
			for (LineString rawLineString : rawLineStrings) {
				Coordinate[] coordinates = rawLineString.getCoordinates();
				for (int i = 1; i < coordinates.length; i++) {
					unitLineStrings.add(new LineString(new CoordinateArraySequence(new Coordinate[] {coordinates[i - 1], coordinates[i]}), ProjectUtils.MILLIMETER_GEOMETRY_FACTORY));
				}
			}
		}
		// Each outline edge is split at every crossing and every existing point lying within the
		// same 8.0E-4 tolerance, including the points at its own ends.
		for (var lineString : unitLineStrings) {
			List2<Coordinate> nearCoordinates = new SmartList<>();
			for (Coordinate intersectionCoordinate : intersectionCoordinates) {
				if (lineString.distance(pointMap1.get(intersectionCoordinate)) < 8.0E-4) {
					nearCoordinates.add(intersectionCoordinate);
				}
			}
			for (Point point : intermediatePoints) {
				// Reuses the JTS point of a crossing with exactly the same coordinates; otherwise
				// one is built below for the distance test.
				var pointPoint = pointMap1.values().stream().filter(aPoint -> aPoint.getCoordinate().getX() == point.getX() && aPoint.getCoordinate().getY() == point.getY()).findAny().orElse(null);
				Coordinate coordinate;
				if (pointPoint == null) {
					// Finds or registers a coordinate key for this point, so that pointMap2 maps
					// every near coordinate to a point. The first point registered at a position
					// wins.
					coordinate = pointMap2.keySet().stream().filter(aCoordinate -> aCoordinate.getX() == point.getX() && aCoordinate.getY() == point.getY()).findAny().orElse(null);
					if (coordinate == null) {
						coordinate = new Coordinate(point.getX(), point.getY());
						pointMap2.put(coordinate, point);
					}
					pointPoint = new org.locationtech.jts.geom.Point(new CoordinateArraySequence(new Coordinate[]{coordinate}), ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
				} else {
					coordinate = pointMap2.keySet().stream().filter(aCoordinate -> aCoordinate.getX() == point.getX() && aCoordinate.getY() == point.getY()).findAny().orElse(null);
					if (coordinate == null) {
						coordinate = new Coordinate(point.getX(), point.getY());
						pointMap2.put(coordinate, point);
					}
				}
				// A crossing can be collected twice, once from the crossing list and once through
				// its point. Both entries then map to the same point, and secureAddSegment skips
				// the repeated pair by identity.
				if (lineString.distance(pointPoint) < 8.0E-4) {
					nearCoordinates.add(coordinate);
				}
			}

			// An edge touching no point is added whole; its end points are found by exact
			// coordinates or created.
			if (nearCoordinates.isEmpty()) {
				Point point1 = intermediatePoints.stream().filter(point -> point.getX() == lineString.getCoordinateN(0).getX() && point.getY() == lineString.getCoordinateN(0).getY()).findAny().orElse(null);
				if (point1 == null) {
					point1 = new StandardPoint(null, lineString.getCoordinateN(0).getX() + "/" + lineString.getCoordinateN(0).getY(), lineString.getCoordinateN(0).getX(), lineString.getCoordinateN(0).getY());
					intermediatePoints.add(point1);
				}
				Point point2 = intermediatePoints.stream().filter(point -> point.getX() == lineString.getCoordinateN(1).getX() && point.getY() == lineString.getCoordinateN(1).getY()).findAny().orElse(null);
				if (point2 == null) {
					point2 = new StandardPoint(null, lineString.getCoordinateN(1).getX() + "/" + lineString.getCoordinateN(1).getY(), lineString.getCoordinateN(1).getX(), lineString.getCoordinateN(1).getY());
					intermediatePoints.add(point2);
				}
				secureAddSegment(point1, point2, intermediateSegments);
			} else {
				// Near coordinates are ordered from the edge's first vertex, as for base segments,
				// so consecutive pairs become consecutive pieces.
				nearCoordinates.sort(Comparator.comparingDouble(coordinate -> Point2D.distance(coordinate.getX(), coordinate.getY(), lineString.getCoordinateN(0).getX(), lineString.getCoordinateN(0).getY())));
				for (int i = 0; i < nearCoordinates.size(); i++) {
					Coordinate nearCoordinate = nearCoordinates.get(i);
					Point previousPoint;
					if (i == 0) {
						// The chain starts at the point with exactly the first vertex's
						// coordinates, created if none exists yet.
						previousPoint = intermediatePoints.stream().filter(point -> point.getX() == lineString.getCoordinateN(0).getX() && point.getY() == lineString.getCoordinateN(0).getY()).findAny().orElse(null);
						if (previousPoint == null) {
							previousPoint = new StandardPoint(null, lineString.getCoordinateN(0).getX() + "/" + lineString.getCoordinateN(0).getY(), lineString.getCoordinateN(0).getX(), lineString.getCoordinateN(0).getY());
							intermediatePoints.add(previousPoint);
						}
					} else {
						previousPoint = pointMap2.get(nearCoordinates.get(i - 1));
					}
					Point point;
					// Reuses the point already registered at this coordinate so outline edges and
					// split base segments share crossing points.
					if (pointMap2.containsKey(nearCoordinate)) {
						point = pointMap2.get(nearCoordinate);
					} else {
						point = new StandardPoint(null, nearCoordinate.getX() + "/" + nearCoordinate.getY(), nearCoordinate.getX(), nearCoordinate.getY());
						intermediatePoints.add(point);
						pointMap2.put(nearCoordinate, point);
					}
					secureAddSegment(previousPoint, point, intermediateSegments);
				}
				// Closes the chain from the last near point to the edge's second vertex.
				final Point previousPoint = pointMap2.get(nearCoordinates.getLast());
				Point lastPoint = intermediatePoints.stream().filter(point -> point.getX() == lineString.getCoordinateN(1).getX() && point.getY() == lineString.getCoordinateN(1).getY()).findAny().orElse(null);
				if (lastPoint == null) {
					lastPoint = new StandardPoint(null, lineString.getCoordinateN(1).getX() + "/" + lineString.getCoordinateN(1).getY(), lineString.getCoordinateN(1).getX(), lineString.getCoordinateN(1).getY());
					intermediatePoints.add(lastPoint);
				}
				secureAddSegment(previousPoint, lastPoint, intermediateSegments);
			}
		}

		// Merge points sharing the same coordinates, restarting the scan after each merge
		boolean ok = false;
		// The scan restarts from the beginning after every merge, because removing a point and
		// rewiring segments invalidates both index loops; it ends only when a full pass finds no
		// pair with equal X and Y.
		outer:
		while (true) {

			for (int i = 0; i < intermediatePoints.size(); i++) {
				for (int j = i + 1; j < intermediatePoints.size(); j++) {
					Point pointI = intermediatePoints.get(i);
					Point pointJ = intermediatePoints.get(j);

					if (pointI.getX() == pointJ.getX() && pointI.getY() == pointJ.getY()) {

						// Segments joining the two points directly would become zero length once
						// merged, so they are removed first. Iterating a snapshot backwards keeps
						// each index k valid after removals.
						List2<Segment> clone = intermediateSegments.cloneList();
						for (int k = clone.size() - 1; k >= 0; k--) {
							Segment segment = clone.get(k);
							if (segment.getPoint1() == pointI && segment.getPoint2() == pointJ || segment.getPoint1() == pointJ && segment.getPoint2() == pointI) {
								intermediateSegments.remove(k);
							}
						}

						// Segments starting at pointJ are re-created to start at pointI. New ones
						// are appended past the snapshot's size, so they are not visited again.
						clone = intermediateSegments.cloneList();
						for (int k = clone.size() - 1; k >= 0; k--) {
							Segment segment = clone.get(k);
							if (segment.getPoint1() == pointJ) {
								intermediateSegments.remove(k);
								var newPoint1 = pointI;
								var newPoint2 = segment.getPoint2();
								intermediateSegments.add(new StandardSegment(null, newPoint1 + "-" + newPoint2, newPoint1, newPoint2));
							}
						}

						// Same rewiring for segments ending at pointJ. After both passes no
						// segment refers to pointJ, so it can be removed.
						clone = intermediateSegments.cloneList();
						for (int k = clone.size() - 1; k >= 0; k--) {
							Segment segment = clone.get(k);
							if (segment.getPoint2() == pointJ) {
								intermediateSegments.remove(k);
								var newPoint1 = segment.getPoint1();
								var newPoint2 = pointI;
								intermediateSegments.add(new StandardSegment(null, newPoint1 + "-" + newPoint2, newPoint1, newPoint2));
							}
						}

						intermediatePoints.remove(j);
						continue outer;

					}
				}
			}

			// Reached only when a full scan finds no coincident points, so the polygons are built
			// exactly once before the loop exits.
			ok = true;

			if (ok) {

				List2<ReadOnlyPolygon> intermediatePolygons = new SmartList<>();
				// Adapter exposing the flattened lists to the polygonizer: bounds and substratum
				// come from the base project, and generated polygons are collected only through
				// addPolygons. Single-polygon add, removal and synchronization do nothing, and
				// there is no project instance. Explicit-geometry base projects are polygonized
				// with unchanged bounds.
				new ProjectPolygonizer(baseProject, new PolygonizableProject() {

					@Override
					public Sequence<Point> getPoints() {
						return intermediatePoints;
					}

					@Override
					public Sequence<Segment> getSegments() {
						return intermediateSegments;
					}

					@Override
					public Sequence<? extends ReadOnlyPolygon> getPolygons() {
						return intermediatePolygons;
					}

					@Override
					public double getXMin() {
						return baseProject.getXMin();
					}

					@Override
					public double getXMax() {
						return baseProject.getXMax();
					}

					@Override
					public double getSubstratumBottomCotation() {
						return baseProject.getSubstratumBottomCotation();
					}

					@Override
					public void addPolygon(evrilio.talren.business.Polygon polygon) {
					}

					@Override
					public void addPolygons(Sequence<evrilio.talren.business.Polygon> polygons) {
						intermediatePolygons.addAll(polygons);
					}

					@Override
					public void removePolygon(ReadOnlyPolygon polygon) {
					}

					@Override
					public void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor) {
					}

					@Override
					public Project getProjectInstance() {
						return null;
					}

					@Override
					public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage) {
						// Delegates to the enclosing view so the polygonizer uses the flattened
						// project's cache key rather than the base project's.
						return WallFlattenedProject.this.getEnvelopeCacheKey(substratum, stage);
					}
				}, baseProject instanceof GeometryExplicitedProject ? PolygonizationMode.UNCHANGED_BOUNDS : PolygonizationMode.NORMAL).run();

				// Each polygon goes to a wall whose area contains its interior point. JTS places
				// that point inside the polygon, so one test decides membership. If several wall
				// areas contain it, any one of them may be picked.
				wallMap = new HashMap<>();
				for (ReadOnlyPolygon intermediatePolygon : intermediatePolygons) {

					Geometry intermediatePolygonGeometry = PolygonUtils.getJTSGeometryFrom(intermediatePolygon, ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
					var interiorPoint = intermediatePolygonGeometry.getInteriorPoint();

					ReadOnlyWall wall = enabledWallGeometryMap.entrySet().stream()
							.filter(anEntry -> anEntry != null)
							.filter(anEntry -> anEntry.getValue() != null)
							.filter(anEntry -> anEntry.getValue().contains(interiorPoint))
							.map(Map.Entry::getKey).findAny().orElse(null);

					if (wall != null) {
						wallMap.put(intermediatePolygon, wall);
					}

				}

				points = intermediatePoints;
				segments = intermediateSegments;
				// Sorted by name so polygon indices follow names rather than polygonizer order.
				intermediatePolygons.sort(Comparator.comparing(Nameable::getName));
				polygons = intermediatePolygons;

				// One WallFlattenedSoilLayer per enabled wall, stored in order and mapped from its
				// wall.
				List2<ReadOnlySoilLayer> soilLayers = new SmartList<ReadOnlySoilLayer>(enabledWalls.size());
				additionalSoilLayerMap = new HashMap<>(enabledWalls.size());
				for (ReadOnlyWall wall : enabledWalls) {
					soilLayers.add(new WallFlattenedSoilLayer(wall));
					additionalSoilLayerMap.put(wall, soilLayers.getLast());
				}
				additionalSoilLayers = soilLayers;

				// Stages are wrapped in base order so index i here matches index i in the base
				// project, which getCurrentStage relies on.
				stages = new SmartList<>(baseProject.getStages().stream().map(aStage -> new WallFlattenedStage(aStage, this)).toArray(WallFlattenedStage[]::new));
				break;
			}

		}

	}

	/**
	 * Adds a segment unless both ends are the same instance, or a segment already joins the same
	 * two positions in either direction (compared by coordinates, not identity). Example: with
	 * (0,0)-(3,0) present, adding (3,0) to (0,0) is skipped. Two distinct points at one position
	 * pass the identity test and give a zero-length segment, which the merge step removes.
	 */
	private static void secureAddSegment(final Point point1, final Point point2, final List2<Segment> segments) {
		if (point1 == point2) {
			return;
		}
		if (segments.stream().anyMatch(segment -> {
			return segment.getPoint1().getX() == point1.getX() && segment.getPoint1().getY() == point1.getY() &&
					segment.getPoint2().getX() == point2.getX() && segment.getPoint2().getY() == point2.getY() ||
					segment.getPoint1().getX() == point2.getX() && segment.getPoint1().getY() == point2.getY() &&
							segment.getPoint2().getX() == point1.getX() && segment.getPoint2().getY() == point1.getY();
		})) {
			return;
		}
		// Named from the two point names joined by a dash.
		StandardSegment segment = new StandardSegment(null, point1.getName() + "-" + point2.getName(), point1, point2);
		segments.add(segment);
	}

	public ReadOnlyProject getBaseProject() {
		return baseProject;
	}

	public ReadOnlyStage getBaseStage() {
		return baseStage;
	}

	public ReadOnlySituation getBaseSituation() {
		return baseSituation;
	}

	/**
	 * Returns the live map filled by the constructor.
	 */
	public Map<ReadOnlyPolygon, ReadOnlyWall> getWallMap() {
		return wallMap;
	}

	public Sequence<ReadOnlySoilLayer> getAdditionalSoilLayers() {
		return additionalSoilLayers;
	}

	public Map<ReadOnlyWall, ReadOnlySoilLayer> getAdditionalSoilLayerMap() {
		return additionalSoilLayerMap;
	}

	/**
	 * Returns this view, so code reaching the project from here stays on the flattened geometry.
	 */
	@Override
	public ReadOnlyProject getProject() {
		return this;
	}

	@Override
	public boolean isNull() {
		return baseProject.isNull();
	}

	@Override
	public boolean isWallFlattened() {
		return true;
	}

	@Override
	public String getSerial() {
		return baseProject.getSerial();
	}

	@Override
	public StabilityCalculationType getStabilityCalculationType() {
		return baseProject.getStabilityCalculationType();
	}

	/**
	 * Counts flattened segments, not the base project's.
	 */
	@Override
	public int getSegmentCount() {
		return segments.size();
	}

	@Override
	public int getPolygonCount() {
		return polygons.size();
	}

	@Override
	public int getSafetyFactorSetCount() {
		return baseProject.getSafetyFactorSetCount();
	}

	/**
	 * Walls are the base project's own, including walls the base stage disables.
	 */
	@Override
	public ReadOnlyWall getWall(int index) {
		return baseProject.getWall(index);
	}

	@Override
	public Sequence<? extends ReadOnlyWall> getWalls() {
		return baseProject.getWalls();
	}

	@Override
	public int getWallCount() {
		return baseProject.getWallCount();
	}

	@Override
	public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> loadClass) {
		return baseProject.getLoads(loadClass);
	}

	@Override
	public int getLoadCount(Class<? extends ReadOnlyLoad> loadClass) {
		return baseProject.getLoadCount(loadClass);
	}

	@Override
	public int getCompiledLoadCount() {
		return baseProject.getCompiledLoadCount();
	}

	@Override
	public int getCompiledLoadCount(Class<? extends CompiledLoad> loadClass) {
		return baseProject.getCompiledLoadCount(loadClass);
	}

	@Override
	public int getCompiledReinforcementCount() {
		return baseProject.getCompiledReinforcementCount();
	}

	@Override
	public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> reinforcementClass) {
		return baseProject.getCompiledReinforcementCount(reinforcementClass);
	}

	/**
	 * Returns the wrapped stage at the same index as in the base project.
	 */
	@Override
	public ReadOnlyStage getStage(int index) {
		return stages.get(index);
	}

	@Override
	public String getBusinessNumber() {
		return baseProject.getBusinessNumber();
	}

	@Override
	public String getCalculationTitle() {
		return baseProject.getCalculationTitle();
	}

	@Override
	public String getLocation() {
		return baseProject.getLocation();
	}

	@Override
	public String getUserComments() {
		return baseProject.getUserComments();
	}

	@Override
	public double getXMin() {
		return baseProject.getXMin();
	}

	@Override
	public double getXMax() {
		return baseProject.getXMax();
	}

	@Override
	public UnitSystem getUnitSystem() {
		return baseProject.getUnitSystem();
	}

	@Override
	public double getWaterVolumicWeight() {
		return baseProject.getWaterVolumicWeight();
	}

	@Override
	public CalculationMethod getDefaultCalculationMethod() {
		return baseProject.getDefaultCalculationMethod();
	}

	@Override
	public TgAlphaExponent getDefaultTgAlphaExponent() {
		return baseProject.getDefaultTgAlphaExponent();
	}

	@Override
	public ReadOnlySafetyFactorSet getDefaultSafetyFactorSet() {
		return baseProject.getDefaultSafetyFactorSet();
	}

	@Override
	public ReadOnlyBackground getBackground() {
		return baseProject.getBackground();
	}

	/**
	 * Maps the base project's current stage to its wrapper by looking up its position in the base
	 * stage list.
	 */
	@Override
	public ReadOnlyStage getCurrentStage() {
		ReadOnlyStage currentStage = baseProject.getCurrentStage();
		if (currentStage == null) {
			return null;
		}
		return stages.get(baseProject.getStages().indexOf2(currentStage));
	}

	@Override
	public PaintMode getPaintMode() {
		return baseProject.getPaintMode();
	}

	@Override
	public boolean isGridEnabled() {
		return baseProject.isGridEnabled();
	}

	@Override
	public boolean isGridAutoSize() {
		return baseProject.isGridAutoSize();
	}

	@Override
	public double getGridSize() {
		return baseProject.getGridSize();
	}

	@Override
	public boolean isRulesEnabled() {
		return baseProject.isRulesEnabled();
	}

	@Override
	public boolean isSnapToGrid() {
		return baseProject.isSnapToGrid();
	}

	@Override
	public boolean isSnapToGeometry() {
		return baseProject.isSnapToGeometry();
	}

	@Override
	public int getSnapToGridStep() {
		return baseProject.getSnapToGridStep();
	}

	@Override
	public int getSnapToGeometryStep() {
		return baseProject.getSnapToGeometryStep();
	}

	@Override
	public Date getCreationDate() {
		return baseProject.getCreationDate();
	}

	@Override
	public boolean getShowPointNames() {
		return baseProject.getShowPointNames();
	}

	@Override
	public boolean getShowSegmentNames() {
		return baseProject.getShowSegmentNames();
	}

	@Override
	public boolean getShowPolygonNames() {
		return baseProject.getShowPolygonNames();
	}

	@Override
	public boolean getShowLoadNames() {
		return baseProject.getShowLoadNames();
	}

	@Override
	public boolean getShowReinforcementNames() {
		return baseProject.getShowReinforcementNames();
	}

	@Override
	public NailSteelType getEurocodeNailSteelType() {
		return baseProject.getEurocodeNailSteelType();
	}

	@Override
	public int getEurocodeNailFY() {
		return baseProject.getEurocodeNailFY();
	}

	@Override
	public int getEurocodeNailFR() {
		return baseProject.getEurocodeNailFR();
	}

	@Override
	public double getEurocodeNailS0() {
		return baseProject.getEurocodeNailS0();
	}

	@Override
	public double getEurocodeNailP0() {
		return baseProject.getEurocodeNailP0();
	}

	@Override
	public NailCorrosivity getEurocodeNailCorrosivity() {
		return baseProject.getEurocodeNailCorrosivity();
	}

	@Override
	public int getEurocodeNailT() {
		return baseProject.getEurocodeNailT();
	}

	@Override
	public double getEurocodeNailAS() {
		return baseProject.getEurocodeNailAS();
	}

	@Override
	public double getEurocodeNailAG() {
		return baseProject.getEurocodeNailAG();
	}

	@Override
	public boolean isEurocodeNailBendingEffectEnabled() {
		return baseProject.isEurocodeNailBendingEffectEnabled();
	}

	@Override
	public AnchorType getEurocodeAnchorType() {
		return baseProject.getEurocodeAnchorType();
	}

	@Override
	public int getEurocodeAnchorFY() {
		return baseProject.getEurocodeAnchorFY();
	}

	@Override
	public int getEurocodeAnchorFU() {
		return baseProject.getEurocodeAnchorFU();
	}

	@Override
	public int getEurocodeAnchorFP() {
		return baseProject.getEurocodeAnchorFP();
	}

	@Override
	public double getEurocodeAnchorAG() {
		return baseProject.getEurocodeAnchorAG();
	}

	@Override
	public double getEurocodeAnchorAS() {
		return baseProject.getEurocodeAnchorAS();
	}

	@Override
	public int getDistributedLoadPixelLength() {
		return baseProject.getDistributedLoadPixelLength();
	}

	@Override
	public int getLinearLoadPixelLength() {
		return baseProject.getLinearLoadPixelLength();
	}

	@Override
	public boolean getUseNewKernel() {
		return baseProject.getUseNewKernel();
	}

	@Override
	public int getSpimpr() {
		return baseProject.getSpimpr();
	}

	@Override
	public int getNcmax() {
		return baseProject.getNcmax();
	}

	@Override
	public int getNexter() {
		return baseProject.getNexter();
	}

	@Override
	public double getNailSubdivisionStep() {
		return baseProject.getNailSubdivisionStep();
	}

	@Override
	public double getStripSubdivisionStep() {
		return baseProject.getStripSubdivisionStep();
	}

	@Override
	public double getSecurityCoefficientTolerance() {
		return baseProject.getSecurityCoefficientTolerance();
	}

	@Override
	public int getTalydMaximalIterationCount() {
		return baseProject.getTalydMaximalIterationCount();
	}

	@Override
	public int getLastTotalExecutionTime() {
		return baseProject.getLastTotalExecutionTime();
	}

	@Override
	public int getDiscretization() {
		return baseProject.getDiscretization();
	}

	@Override
	public double getInternalStabilitySecurityCoefficientLowerBound() {
		return baseProject.getInternalStabilitySecurityCoefficientLowerBound();
	}

	@Override
	public double getInternalStabilitySecurityCoefficientUpperBound() {
		return baseProject.getInternalStabilitySecurityCoefficientUpperBound();
	}

	@Override
	public boolean isLoadSeismicAcceleration() {
		return baseProject.isLoadSeismicAcceleration();
	}

	@Override
	public QsCalculationMethod getQsCalculationMethod() {
		return baseProject.getQsCalculationMethod();
	}

	@Override
	public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm() {
		return baseProject.getIntervalDivisionAlgorithm();
	}

	@Override
	public boolean isEarthPressureCohesion() {
		return baseProject.isEarthPressureCohesion();
	}

	@Override
	public boolean isVerticalSlopeInclinated() {
		return baseProject.isVerticalSlopeInclinated();
	}

	@Override
	public Shape getSoilShape(ReadOnlyStage stage) {
		return baseProject.getSoilShape(stage);
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return baseProject.getGraphicalBounds(paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return baseProject.getSelectionBounds(paintInfo);
	}

	@Override
	public boolean isCompatibleWithIsovalue() {
		return baseProject.isCompatibleWithIsovalue();
	}

	@Override
	public String getPaintName() {
		return baseProject.getPaintName();
	}

	@Override
	public ReadOnlyComment getComment(int index) {
		return baseProject.getComment(index);
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getComments() {
		return baseProject.getComments();
	}

	@Override
	public int getCommentCount() {
		return baseProject.getCommentCount();
	}

	@Override
	public Point2D getAnchorForComments() {
		return baseProject.getAnchorForComments();
	}

	@Override
	public String getName() {
		return baseProject.getName();
	}

	@Override
	public String getClassName() {
		return baseProject.getClassName();
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		return baseProject.getControls(controlSet);
	}

	@Override
	public ScaleChoiceType getScaleChoiceType() {
		return baseProject.getScaleChoiceType();
	}

	@Override
	public Sequence<KutchScale> getSelectedKutchScales() {
		return baseProject.getSelectedKutchScales();
	}

	@Override
	public double getManualScale() {
		return baseProject.getManualScale();
	}

	/**
	 * Indices refer to the flattened point list and differ from the base project's once points
	 * have been added or merged.
	 */
	@Override
	public Point getPoint(int index) {
		return points.get(index);
	}

	@Override
	public Sequence<Point> getPoints() {
		return points;
	}

	@Override
	public Segment getSegment(int index) {
		return segments.get(index);
	}

	@Override
	public Sequence<Segment> getSegments() {
		return segments;
	}

	@Override
	public Sequence<? extends ReadOnlyPolygon> getPolygons() {
		return polygons;
	}

	@Override
	public double getSubstratumBottomCotation() {
		return baseProject.getSubstratumBottomCotation();
	}

	@Override
	public Sequence<? extends ReadOnlyLoad> getLoads() {
		return baseProject.getLoads();
	}

	@Override
	public ReadOnlyLoad getLoad(int index) {
		return baseProject.getLoad(index);
	}

	@Override
	public int getLoadCount() {
		return baseProject.getLoadCount();
	}

	@Override
	public Sequence<? extends ReadOnlyReinforcement> getReinforcements() {
		return baseProject.getReinforcements();
	}

	@Override
	public ReadOnlyReinforcement getReinforcement(int index) {
		return baseProject.getReinforcement(index);
	}

	@Override
	public int getReinforcementCount() {
		return baseProject.getReinforcementCount();
	}

	@Override
	public int getReinforcementCount(Class<? extends ReadOnlyReinforcement> reinforcementClass) {
		return baseProject.getReinforcementCount(reinforcementClass);
	}

	@Override
	public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> reinforcementClass) {
		return baseProject.getReinforcements(reinforcementClass);
	}

	/**
	 * Builds a new list on each call: base layers first, then the wall layers. With 3 base layers
	 * and 2 enabled walls, indices 0 to 2 are base layers and 3 to 4 are wall layers.
	 */
	@Override
	public Sequence<? extends ReadOnlySoilLayer> getSoilLayers() {
		List2<ReadOnlySoilLayer> soilLayers = new SmartList<>(baseProject.getSoilLayerCount() + additionalSoilLayers.size());
		soilLayers.addAll(baseProject.getSoilLayers());
		soilLayers.addAll(additionalSoilLayers);
		return soilLayers;
	}

	@Override
	public Sequence<CompiledLoad> getCompiledLoads() {
		return baseProject.getCompiledLoads();
	}

	@Override
	public Sequence<CompiledReinforcement> getCompiledReinforcements() {
		return baseProject.getCompiledReinforcements();
	}

	@Override
	public ReadOnlySoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
		return baseProject.getAffectedSoilLayerForPolygon(polygon);
	}

	/**
	 * Equals the number of wrapped stages, since one wrapper is built per base stage.
	 */
	@Override
	public int getStageCount() {
		return baseProject.getStageCount();
	}

	@Override
	public Sequence<? extends ReadOnlySafetyFactorSet> getSafetyFactorSets() {
		return baseProject.getSafetyFactorSets();
	}

	@Override
	public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> loadClass) {
		return baseProject.getCompiledLoads(loadClass);
	}

	@Override
	public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> reinforcementClass) {
		return baseProject.getCompiledReinforcements(reinforcementClass);
	}

	@Override
	public Sequence<? extends ReadOnlyStage> getStages() {
		return stages;
	}

	/**
	 * Indices past the base layers map into the wall layers. With 3 base layers, index 4 returns
	 * additionalSoilLayers.get(1).
	 */
	@Override
	public ReadOnlySoilLayer getSoilLayer(int index) {
		if (index < baseProject.getSoilLayerCount()) {
			return baseProject.getSoilLayer(index);
		}
		return additionalSoilLayers.get(index - baseProject.getSoilLayerCount());
	}

	@Override
	public ReadOnlyPolygon getPolygon(int index) {
		return polygons.get(index);
	}

	@Override
	public ReadOnlySafetyFactorSet getSafetyFactorSet(int index) {
		return baseProject.getSafetyFactorSet(index);
	}

	@Override
	public boolean isExampleFile() {
		return baseProject.isExampleFile();
	}

	@Override
	public int getPointCount() {
		return points.size();
	}

	@Override
	public boolean resultContainerExists() {
		return baseProject.resultContainerExists();
	}

	@Override
	public File getWorkingDirectory() {
		return baseProject.getWorkingDirectory();
	}

	@Override
	public int getSoilLayerCount() {
		// Same total as the list built by getSoilLayers.
		return baseProject.getSoilLayerCount() + additionalSoilLayers.size();
	}

	@Override
	public File getFile() {
		return baseProject.getFile();
	}

	@Override
	public long getModificationCounter() {
		return baseProject.getModificationCounter();
	}

	/**
	 * A new key built from the base project, base stage and situation plus the arguments, instead
	 * of the base project's own key.
	 */
	@Override
	public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage) {
		return new WallFlattenedProjectKey(baseProject, baseStage, baseSituation, substratum, stage);
	}

	/**
	 * Unlike getPoints, returns the base project's list and not the flattened one; the other
	 * original-list getters below do the same.
	 */
	@Override
	public Sequence<Point> getPointsAsOriginalList() {
		return baseProject.getPointsAsOriginalList();
	}

	@Override
	public Sequence<Segment> getSegmentsAsOriginalList() {
		return baseProject.getSegmentsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
		return baseProject.getPolygonsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList() {
		return baseProject.getWallsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList() {
		return baseProject.getLoadsAsOriginalList();
	}

	@Override
	public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList() {
		return baseProject.getReinforcementsAsOriginalList();
	}

	/**
	 * Paths are computed on the base project's segments, not on the flattened ones.
	 */
	@Override
	public Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints) {
		return baseProject.getBestBottomPathFromXMinPoints(xMinPoints);
	}

	@Override
	public Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints) {
		return baseProject.getBestTopPathFromXMinPoints(xMinPoints);
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		return baseProject.getCommentsAsOriginalList();
	}
}
