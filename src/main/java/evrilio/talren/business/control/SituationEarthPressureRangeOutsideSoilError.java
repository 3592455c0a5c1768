/*
 * Reports an error when the earth pressure search range does not cross the soil as one continuous
 * stretch. isPassedImpl applies the wall and analysis exemptions, then delegates to the static
 * isEarthPressureRangeInsideSoil, which can be called with any situation. That method builds a JTS
 * line through the range points, intersects it with the stage's soil polygon and counts the
 * connected pieces.
 */
package evrilio.talren.business.control;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Erreur : l'intervalle de recherche des pressions pa/pb est hors sol.
 * 
 *
 */
public class SituationEarthPressureRangeOutsideSoilError
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationEarthPressureRangeOutsideSoilError(ReadOnlySituation situation) {
		super(situation);
	}
	
	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		if (controllable.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
			return true;
		
		return isEarthPressureRangeInsideSoil();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("intervalle_recherche_hors_sol2");
	}

	public boolean isEarthPressureRangeInsideSoil() {
		return isEarthPressureRangeInsideSoil(controllable);
	}
	
	public static boolean isEarthPressureRangeInsideSoil(ReadOnlySituation situation) {
		// Fewer than two points cannot form a line, so this check passes and leaves the point
		// count to the range-not-defined control.
		if (situation.getEarthPressureRangePointCount() < 2)
			return true;
		
		Polygon jtsPolygon = ControlUtils.getSlightlyRaisedJTSSoilPolygon(situation.getStage());
		// With no soil polygon there is nothing to test against, so the range is accepted.
		if (jtsPolygon == null)
			return true;
		
		Coordinate[] coordinates = situation.getEarthPressureRangePoints().stream()
										    .map(p -> new Coordinate(p.getX(), p.getY()))
										    .toArray(Coordinate[]::new);
		
		// The points are joined in list order, so the range can be a polyline rather than a single
		// segment.
		LineString jtsRangePolygon = new LineString(new CoordinateArraySequence(coordinates), ProjectUtils.GEOMETRY_FACTORY);
		Geometry intersection = jtsRangePolygon.intersection(jtsPolygon);
		
		// This is the number of parts before merging, and a single LineString reports 1.
		int geometryCount = intersection.getNumGeometries();
		
		try {
			
			// A lone point means the range only touches the soil, and this is rejected.
			if (intersection instanceof Point) {
				return false;
			}
			if (intersection instanceof GeometryCollection) {
				// Les morceaux consécutifs qui se touchent forment un seul tronçon.
				GeometryCollection geometryCollection = (GeometryCollection) intersection;
				for (int i = 1; i < geometryCollection.getNumGeometries(); i++) {
					Coordinate[] coords1 = geometryCollection.getGeometryN(i-1).getCoordinates();
					Coordinate[] coords2 = geometryCollection.getGeometryN(i).getCoordinates();
					// For example, pieces A to B and B to C share B and count as one, so a count
					// of 2 drops to 1. Pieces A to B and D to E stay at 2 and fail.
					if (coords1[coords1.length-1].equals(coords2[0]))
						geometryCount--;
				}
			}
		}
		catch (Exception e) {
			// On any exception the warning is logged and the count reached so far is still used.
			Common.getLogger().warn(e.toString());
		}
		
		// The result is true only for exactly one connected stretch.
		return geometryCount == 1;
	}
	
}
