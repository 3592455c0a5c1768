/*
 * Builds the interstitial water pressure diagram along a wall base as one or two linear legs and
 * hands them to AbstractWaterPressureDiagram. The constructor calls constructLinearLegs, which
 * gets the two base vertices from constructBaseVertices and asks ProjectEncoder for the
 * groundwater level above each end. It then chooses either a single trapezoid or a split at the
 * point where the groundwater line crosses the base. When a level or a crossing cannot be found,
 * it returns a single leg that carries an error value at both ends.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.Comparator;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.kernel.ProjectEncoder;

/**
 * Courbe trapézoïdale des pressions interstitielles à la base.
 */
public class BaseWaterPressureDiagram extends AbstractWaterPressureDiagram {

	/**
	 * The legs are computed in a static method because the super call must come first and no
	 * instance exists yet; the result is wrapped in a new SmartList.
	 */
	public BaseWaterPressureDiagram(ReadOnlySituation situation) {
		super(situation, new SmartList<>(constructLinearLegs(situation)));
	}

	/**
	 * Action de la courbe.
	 * @return <code>WallActionUtils.BASE_WATER_PRESSURE_ACTION</code>
	 */
	@Override
	public ReadOnlyWallAction getAction() {
		return WallActionUtils.BASE_WATER_PRESSURE_ACTION;
	}

	/**
	 * Renvoie l'angle d'action de la courbe des pressions interstitielles.
	 * @param index le numéro du point de la courbe de l'action (sans importance).
	 */
	@Override
	public double getInclination(int index) {
		// Returns the same constant for every index; the argument is ignored.
		return -90.0;
	}

	/**
	 * Crée la liste des tronçons linéaires à partir de la situation.
	 * @param situation la situation du calcul.
	 * @return la liste créée.
	 */
	@SuppressWarnings("null")
	public static Sequence<InterstitialPressureDiagramLeg> constructLinearLegs(ReadOnlySituation situation) {
		// Always yields exactly two vertices, so getFirst and getLast below are the two ends of
		// the base.
		Sequence<Vertex> baseVertices = BaseWaterPressureDiagram.constructBaseVertices(situation);
		// Gives the groundwater level at the first base vertex (index 0) and at the last (index
		// 1), or null when they cannot be computed.
		double[] baseLevels = ProjectEncoder.calculateSimplifiedGroundwaterLevels(situation, baseVertices);
		// Capacity 2 because no branch below adds more than two legs.
		List2<InterstitialPressureDiagramLeg> legs = new SmartList<>(2);
		// A null level array gives the single error leg instead of pressures.
		if (baseLevels == null) {
			return constructErroneousSoleLeg(legs, baseVertices);
		}
		double y1 = baseLevels[0];
		double y2 = baseLevels[1];
		// Water at or above the first end but below the last end: pressure falls from pressure1 at
		// the first vertex to zero at the crossing, then stays zero to the end.
		if (y1 >= baseVertices.getFirst().getY() && y2 < baseVertices.getLast().getY()) {
			// Base segment and groundwater polyline are built with the same geometry factory so
			// JTS can intersect them.
			LineString baseLineString = SegmentUtils.createLineString(baseVertices.getFirst(), baseVertices.getLast(),
					ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
			LineString groundwaterLineString = new LineString(
					new CoordinateArraySequence(
							situation.getStage().getGroundwaterPoints().stream()
									.map(groundwaterPoint -> new Coordinate(groundwaterPoint.getX(), groundwaterPoint.getY()))
									.toArray(Coordinate[]::new)),
					ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
			// The intersection may be empty, one point or several; only its coordinates are used.
			Geometry intersection = baseLineString.intersection(groundwaterLineString);
			// Sorting by x in descending order and taking the first element picks the crossing
			// with the largest x; an empty intersection yields null.
			Vertex mostOrientalIntersectionPoint = Arrays.stream(intersection.getCoordinates())
					.sorted(Comparator.comparingDouble(Coordinate::getX).reversed())
					.findFirst()
					.map(coordinate -> new VertexPoint(coordinate.getX(), coordinate.getY()))
					.orElse(null);
			// No crossing despite the levels lying on opposite sides of the base, so the error leg
			// is used.
			if (mostOrientalIntersectionPoint == null) {
				return constructErroneousSoleLeg(legs, baseVertices);
			}
			// Head above the first vertex times the water volumic weight, clamped at zero: weight
			// 10, y1 = 4 and vertex Y = 1 give 30.
			double pressure1 = Math.max(situation.getStage().getProject().getWaterVolumicWeight()
					* (y1 - baseVertices.getFirst().getY()), 0);
			// The first leg runs from pressure1 at the first vertex down to zero at the crossing.
			legs.add(
					new InterstitialPressureDiagramLeg(
							new ImmutablePoint(baseVertices.getFirst().getPoint2D()), 0, pressure1, 0,
							new ImmutablePoint(mostOrientalIntersectionPoint.getX(), mostOrientalIntersectionPoint.getY()), 0, 0, 0));
			/* Pression nulle entre l'intersection et la fin de la base. */
			legs.add(
					new InterstitialPressureDiagramLeg(
							new ImmutablePoint(mostOrientalIntersectionPoint.getX(), mostOrientalIntersectionPoint.getY()), 0, 0, 0,
							new ImmutablePoint(baseVertices.getLast().getPoint2D()), 0, 0, 0));
		} else if (y1 < baseVertices.getFirst().getY() && y2 >= baseVertices.getLast().getY()) {
			// Mirror case, dry at the first end and wet at the last: pressure is zero from the
			// first vertex to the crossing with the smallest x, then rises to pressure2.
			LineString baseLineString = SegmentUtils.createLineString(baseVertices.getFirst(), baseVertices.getLast(),
					ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
			LineString groundwaterLineString = new LineString(
					new CoordinateArraySequence(
							situation.getStage().getGroundwaterPoints().stream()
									.map(groundwaterPoint -> new Coordinate(groundwaterPoint.getX(), groundwaterPoint.getY()))
									.toArray(Coordinate[]::new)),
					ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
			Geometry intersection = baseLineString.intersection(groundwaterLineString);
			// Ascending x sort, so findFirst gives the crossing with the smallest x.
			Vertex mostOccidentalIntersectionPoint = Arrays.stream(intersection.getCoordinates())
					.sorted(Comparator.comparingDouble(Coordinate::getX))
					.findFirst()
					.map(coordinate -> new VertexPoint(coordinate.getX(), coordinate.getY()))
					.orElse(null);
			if (mostOccidentalIntersectionPoint == null) {
				return constructErroneousSoleLeg(legs, baseVertices);
			}
			/* Pression nulle entre le début de la base et l'intersection. */
			legs.add(
					new InterstitialPressureDiagramLeg(
							new ImmutablePoint(baseVertices.getFirst().getPoint2D()), 0, 0, 0,
							new ImmutablePoint(mostOccidentalIntersectionPoint.getX(), mostOccidentalIntersectionPoint.getY()), 0, 0, 0));
			// Same clamped product at the last vertex; if y2 equals that vertex's Y, the pressure
			// is 0.
			double pressure2 = Math.max(situation.getStage().getProject().getWaterVolumicWeight()
					* (y2 - baseVertices.getLast().getY()), 0);
			legs.add(
					new InterstitialPressureDiagramLeg(
							new ImmutablePoint(mostOccidentalIntersectionPoint.getX(), mostOccidentalIntersectionPoint.getY()), 0, 0, 0,
							new ImmutablePoint(baseVertices.getLast().getPoint2D()), 0, pressure2, 0));
		} else {
			// Both ends wet or both dry, giving one trapezoidal leg; when dry, the clamp gives 0,
			// e.g. y1 two units below the vertex gives max(-2 × weight, 0) = 0.
			double pressure1 = Math.max(situation.getStage().getProject().getWaterVolumicWeight()
					* (y1 - baseVertices.getFirst().getY()), 0);
			double pressure2 = Math.max(situation.getStage().getProject().getWaterVolumicWeight()
					* (y2 - baseVertices.getLast().getY()), 0);
			legs.add(
					new InterstitialPressureDiagramLeg(
							new ImmutablePoint(baseVertices.getFirst().getPoint2D()), 0, pressure1, 0,
							new ImmutablePoint(baseVertices.getLast().getPoint2D()), 0, pressure2, 0));
		}
		// Holds one or two legs, ordered from the first base vertex to the last.
		return legs;
	}

	/**
	 * Crée un seul tronçon, avec une valeur d'erreur aux deux extrémités.
	 * @param legList liste à retourner (avec le tronçon ajouté dedans).
	 * @param baseVertices les sommets de la base.
	 * @return <code>legList</code> ainsi modifié.
	 */
	private static Sequence<InterstitialPressureDiagramLeg> constructErroneousSoleLeg(List2<InterstitialPressureDiagramLeg> legList,
			Sequence<Vertex> baseVertices) {
		// The error marker takes the place of both pressures on a leg that spans the whole base.
		legList.add(
				new InterstitialPressureDiagramLeg(
						new ImmutablePoint(baseVertices.getFirst().getPoint2D()), 0, InterstitialPressureDiagramValueError.UNABLE_TO_FIND_LOCATION_IN_GROUNDWATER_LEVEL, 0,
						new ImmutablePoint(baseVertices.getLast().getPoint2D()), 0, InterstitialPressureDiagramValueError.UNABLE_TO_FIND_LOCATION_IN_GROUNDWATER_LEVEL, 0));
		return legList;
	}

	/**
	 * Crée la liste des sommets formant la ligne de base à partir de la situation.
	 * @param situation la situation du calcul.
	 * @return la liste créée.
	 */
	private static Sequence<Vertex> constructBaseVertices(ReadOnlySituation situation) {
		List2<Vertex> baseVertices = new SmartList<>(2);
		ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
		// Automatic base: both vertices come straight from the wall type's base line.
		if (wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.AUTOMATIC_BASE) {
			Line2D baseLine = situation.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
			baseVertices.add(new VertexPoint(baseLine.getX1(), baseLine.getY1()));
			baseVertices.add(new VertexPoint(baseLine.getX2(), baseLine.getY2()));
		} else {
			// Otherwise each x still comes from the automatic base line, but the Y values are the
			// base points stored in the wall info.
			Line2D baseLine = situation.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
			baseVertices.add(new VertexPoint(baseLine.getX1(), wallInfo.getBasePoint1Y()));
			baseVertices.add(new VertexPoint(baseLine.getX2(), wallInfo.getBasePoint2Y()));
		}
		return baseVertices;
	}

}
