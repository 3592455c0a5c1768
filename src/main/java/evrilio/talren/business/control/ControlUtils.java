/*
 * Static JTS geometry helpers for controls. For a stage, they build the soil as a polygon from the
 * slope envelope's vertices, closed below along the substratum bottom level between the project's
 * x bounds. They can also raise the top outline slightly. A separate containment test also accepts
 * points within 0.001 of a polygon.
 */
package evrilio.talren.business.control;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Vertex;

public class ControlUtils {

	private ControlUtils() {
		super();
	}

	public static Polygon getJTSSoilPolygon(final ReadOnlyStage stage) {
		return getJTSSoilPolygon(stage, 0);
	}

	public static Polygon getSlightlyRaisedJTSSoilPolygon(final ReadOnlyStage stage) {
		// The top outline is lifted by 9.5e-05 in y, so a point lying exactly on the ground line
		// ends up just inside the polygon.
		return getJTSSoilPolygon(stage, 9.5e-05);
	}

	private static Polygon getJTSSoilPolygon(final ReadOnlyStage stage, final double raising) {
		Envelope<Point, Segment> slopeEnvelope = new EnvelopeGenerator(stage.getProject()).getSlopeEnvelope(stage);
		// With no slope envelope for the stage, callers get null instead of a polygon.
		if (slopeEnvelope == null) {
			return null;
		}
		List2<Coordinate> coordinates = new SmartList<>();
		Sequence<Point> envelopePoints = slopeEnvelope.getEnvelopeVertices();
		for (Point sp : envelopePoints) {
			coordinates.add(new Coordinate(sp.getX(), sp.getY() + raising));
		}
		// The ring runs along the raised envelope points, then down to (xMax, bottom), across to
		// (xMin, bottom), and back to the first envelope point. That last point closes the ring,
		// as JTS LinearRing requires.
		double substratBottom = stage.getProject().getSubstratumBottomCotation();
		coordinates.add(new Coordinate(stage.getProject().getXMax(), substratBottom));
		coordinates.add(new Coordinate(stage.getProject().getXMin(), substratBottom));
		coordinates.add(new Coordinate(envelopePoints.getFirst().getX(),
				envelopePoints.getFirst().getY() + raising));
		return new Polygon(new LinearRing(
				new CoordinateArraySequence(coordinates.toArray(new Coordinate[coordinates.size()])),
				ProjectUtils.GEOMETRY_FACTORY), new LinearRing[0], ProjectUtils.GEOMETRY_FACTORY);
	}

	public static boolean contains(final org.locationtech.jts.geom.Polygon polygon, final Vertex point) {
		org.locationtech.jts.geom.Point wallStartPoint = new org.locationtech.jts.geom.Point(new CoordinateArraySequence(
				new org.locationtech.jts.geom.Coordinate[] { new org.locationtech.jts.geom.Coordinate(point.getX(), point.getY()) }),
				ProjectUtils.GEOMETRY_FACTORY);
		// Points lying outside but within 0.001 of the boundary also count as contained, so a
		// point 0.0005 below the outline passes.
		if (polygon.contains(wallStartPoint)) {
			return true;
		} else {
			if (polygon.distance(wallStartPoint) < 0.001) {
				return true;
			} else {
				return false;
			}
		}
	}

}
