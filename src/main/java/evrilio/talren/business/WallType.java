package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Wall types, each giving the outline of a wall and the geometry derived from it.
 * <p>
 * Geometry conventions: the upstream side (retained soil, active earth pressure) is the side of
 * the smaller abscissae, the downstream side that of the greater ones. The reference point A of a
 * wall is the upstream end of its base, i.e. the heel edge, from which the spade position is
 * measured. Batters are angles in degrees from the vertical: a positive batter makes the veil
 * narrower upward.
 * <ul>
 * <li>Solid walls (gravity, L, T, masonry) have one shape, their whole outline: a footing of
 * width b<sub>m</sub> and height h<sub>s</sub> (L and T walls only) carrying a veil of height
 * h<sub>m</sub> that leaves a heel b<sub>t</sub> upstream (L and T) and a skate b<sub>p</sub>
 * downstream (T); under the base, a trapezoidal spade of height h<sub>b</sub>, widths
 * b<sub>b,sup</sub> and b<sub>b,inf</sub>, centred at d<sub>b</sub> from the heel edge, and on
 * top of the veil a raise of height h<sub>r</sub> with vertical sides (gravity, L and T walls).
 * Gravity and masonry walls have a veil standing on the whole base.</li>
 * <li>Cellular walls have one shape per block, stacked from the base up; the upstream edge of a
 * concrete block is set back upstream from the one below by its offset, while gabion blocks are
 * aligned upstream and the whole wall is turned upstream by the base slope around A.</li>
 * </ul>
 */
public enum WallType implements XMLExportableEnum<WallType> {

	GRAVITY_WALL {
		@Override
		public String toString() {
			return Resource.getLabel("mur_poids");
		}
	},

	L_WALL {
		@Override
		public String toString() {
			return Resource.getLabel("mur_en_l");
		}
	},

	T_WALL {
		@Override
		public String toString() {
			return Resource.getLabel("mur_en_t");
		}
	},

	MASONRY_WALL {
		@Override
		public String toString() {
			return Resource.getLabel("mur_maconnerie");
		}
	},

	CONCRETE_CELLULAR_WALL {
		@Override
		public String toString() {
			return Resource.getLabel("mur_cellulaire_beton");
		}
	},

	GABION_CELLULAR_WALL {
		@Override
		public String toString() {
			return Resource.getLabel("mur_cellulaire_gabions");
		}
	};

	public boolean isCellular() {
		return this == CONCRETE_CELLULAR_WALL || this == GABION_CELLULAR_WALL;
	}

	/**
	 * @return the shapes of the wall in project coordinates: one for a solid wall, one per block
	 * for a cellular wall (possibly degenerate while the wall is not dimensioned)
	 */
	public Sequence<Shape> getShapes(ReadOnlyWall wall) {
		List2<Shape> shapes = new SmartList<>();
		AffineTransform transform = getLocalToProjectTransform(wall);
		if (isCellular()) {
			// The array always has at least one entry, so this is valid with zero blocks; the loop
			// then adds no shape.
			double[] xs = getBlockUpstreamAbscissae(wall);
			double y = 0;
			for (int i = 0; i < wall.getBlockCount(); i++) {
				ReadOnlyBlock block = wall.getBlock(i);
				shapes.add(transform.createTransformedShape(
						new Rectangle2D.Double(xs[i], y, block.getWidth(), block.getHeight())));
				y += block.getHeight();
			}
		} else {
			SolidGeometry g = new SolidGeometry(wall);
			List2<Point2D> outline = new SmartList<>();
			// The outline runs from A along the base and the spade, up the downstream side, across
			// the top and back down the upstream side. Points that coincide, such as (b_m, 0) and
			// (b_m, h_s) when h_s is 0 on a gravity wall, are dropped by createPath.
			outline.add(new Point2D.Double(0, 0));
			if (g.hasSpade) {
				// The spade is centred at d_b from A. Its upper width lies on the base and its
				// lower width at -h_b.
				outline.add(new Point2D.Double(g.db - g.bbsup / 2, 0));
				outline.add(new Point2D.Double(g.db - g.bbinf / 2, -g.hb));
				outline.add(new Point2D.Double(g.db + g.bbinf / 2, -g.hb));
				outline.add(new Point2D.Double(g.db + g.bbsup / 2, 0));
			}
			outline.add(new Point2D.Double(g.bm, 0));
			outline.add(new Point2D.Double(g.bm, g.hs));
			outline.add(new Point2D.Double(g.bm - g.bp, g.hs));
			outline.add(g.getVeilDownstreamTop());
			if (g.hasCover) {
				outline.add(new Point2D.Double(g.getVeilDownstreamTop().getX(), g.getVeilTopLevel() + g.hr));
				outline.add(new Point2D.Double(g.getVeilUpstreamTop().getX(), g.getVeilTopLevel() + g.hr));
			}
			outline.add(g.getVeilUpstreamTop());
			outline.add(new Point2D.Double(g.bt, g.hs));
			outline.add(new Point2D.Double(0, g.hs));
			Path2D path = createPath(outline);
			// Closing the path adds the upstream vertical from (0, h_s) back down to A.
			path.closePath();
			shapes.add(transform.createTransformedShape(path));
		}
		return shapes;
	}

	/**
	 * @return the base of the wall, from its upstream end (point 1) to its downstream end (point 2)
	 */
	public Line2D getAutomaticallyDeterminedBaseLine(ReadOnlyWall wall) {
		// A cellular wall stands on its first block. With no blocks the base has zero length at A.
		double width = isCellular() ? (wall.getBlockCount() == 0 ? 0 : wall.getBlock(0).getWidth())
				: wall.getTotalBaseWidth();
		double x = isCellular() ? getBlockUpstreamAbscissae(wall)[0] : 0;
		// For a gabion wall the base is turned by the base slope, so it need not be horizontal in
		// the project.
		return transform(getLocalToProjectTransform(wall), new Line2D.Double(x, 0, x + width, 0));
	}

	/**
	 * @return the lowest level of the wall across its base: the bottom of the spade if any, the
	 * base otherwise, from upstream (point 1) to downstream (point 2)
	 */
	public Line2D getBottomLevelLine(ReadOnlyWall wall) {
		if (isCellular()) {
			return getAutomaticallyDeterminedBaseLine(wall);
		}
		SolidGeometry g = new SolidGeometry(wall);
		// The line spans the whole base width b_m, not just the spade.
		double y = g.hasSpade ? -g.hb : 0;
		return transform(getLocalToProjectTransform(wall), new Line2D.Double(0, y, g.bm, y));
	}

	/**
	 * @return a length covering the wall vertically: the height of its bounds
	 */
	public double getArbitraryLength(ReadOnlyWall wall) {
		Rectangle2D bounds = null;
		for (Shape shape : getShapes(wall)) {
			if (bounds == null) {
				bounds = shape.getBounds2D();
			} else {
				bounds.add(shape.getBounds2D());
			}
		}
		// A cellular wall with no blocks has no shapes and gives 0.
		return bounds == null ? 0 : bounds.getHeight();
	}

	/**
	 * @return the upstream face of the wall, from its base up to its top
	 */
	public Path2D getUpstreamFlank(ReadOnlyWall wall) {
		List2<Point2D> flank = new SmartList<>();
		if (isCellular()) {
			double[] xs = getBlockUpstreamAbscissae(wall);
			double y = 0;
			for (int i = 0; i < wall.getBlockCount(); i++) {
				// Two points per block make each offset between blocks a horizontal step. Where
				// blocks line up, the repeated junction points are dropped by createPath.
				flank.add(new Point2D.Double(xs[i], y));
				y += wall.getBlock(i).getHeight();
				flank.add(new Point2D.Double(xs[i], y));
			}
		} else {
			SolidGeometry g = new SolidGeometry(wall);
			flank.add(new Point2D.Double(0, 0));
			flank.add(new Point2D.Double(0, g.hs));
			flank.add(new Point2D.Double(g.bt, g.hs));
			flank.add(g.getVeilUpstreamTop());
			if (g.hasCover) {
				flank.add(new Point2D.Double(g.getVeilUpstreamTop().getX(), g.getVeilTopLevel() + g.hr));
			}
		}
		Path2D path = createPath(flank);
		// The path is built in the wall frame and then transformed in place.
		path.transform(getLocalToProjectTransform(wall));
		return path;
	}

	/**
	 * Gives the plane on which the active earth pressure acts, from the upstream end of the base
	 * up to the upstream soil top: for a cellular wall, the straight line to the point where the
	 * soil reaches the wall; for a solid wall, the vertical through the heel edge, or the plane
	 * inclined upstream from it by the situation's angle (degrees from the vertical) for an
	 * inclined plane. An automatic search starts from the vertical plane.
	 *
	 * @return the plane, empty when it cannot be determined (incomplete soil info, no soil above
	 * the base)
	 */
	public Path2D getActiveEarthPressureFictitiousPlane(ReadOnlyWall wall, ReadOnlySituation situation,
			WallSoilInfo soilInfo) {
		Path2D path = new Path2D.Double();
		if (soilInfo == null || soilInfo.getState() != WallSoilInfoState.COMPLETED) {
			return path;
		}
		Line2D baseLine = getAutomaticallyDeterminedBaseLine(wall);
		Point2D bottom = baseLine.getP1();
		Point2D top;
		if (isCellular()) {
			// The envelope runs from the wall outward, so its first point is where the soil meets
			// the wall.
			top = soilInfo.getSoilTopEnvelope().getFirst();
		} else {
			double angle = situation.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED
					? situation.getWallActiveEarthPressurePlaneAngle() : 0;
			// The direction (-sin a, cos a) is straight up for a = 0. For a = 30° it is (-0.5,
			// 0.866), leaning toward the smaller abscissae.
			top = getSoilTopCrossing(bottom, -Math.sin(Math.toRadians(angle)), Math.cos(Math.toRadians(angle)),
					soilInfo.getSoilTopEnvelope());
		}
		// When nothing is crossed the path stays empty.
		if (top != null) {
			path.moveTo(bottom.getX(), bottom.getY());
			path.lineTo(top.getX(), top.getY());
		}
		return path;
	}

	/**
	 * Gives the zone in which the automatic search looks for the active earth pressure plane: the
	 * soil upstream of the vertical through the upstream end of the base, above the base level and
	 * under the upstream soil top.
	 *
	 * @return the zone, or null when there is none
	 */
	public Shape getActiveEarthPressureAutomaticFictitiousPlaneZoneBetweenVerticalAndHorizontal(
			ReadOnlyWall wall, ReadOnlySituation situation, WallSoilInfo soilInfo) {
		// Fewer than two envelope points cannot enclose an area under the soil top.
		if (soilInfo == null || soilInfo.getState() != WallSoilInfoState.COMPLETED
				|| soilInfo.getSoilTopEnvelope().size() < 2) {
			return null;
		}
		Point2D bottom = getAutomaticallyDeterminedBaseLine(wall).getP1();
		Sequence<Point2D> envelope = soilInfo.getSoilTopEnvelope();
		// Area under the soil top, closed far below the base
		double lowest = bottom.getY() - getExtent(bottom, envelope);
		Coordinate[] underSoil = new Coordinate[envelope.size() + 3];
		for (int i = 0; i < envelope.size(); i++) {
			underSoil[i] = new Coordinate(envelope.get(i).getX(), envelope.get(i).getY());
		}
		underSoil[envelope.size()] = new Coordinate(envelope.getLast().getX(), lowest);
		underSoil[envelope.size() + 1] = new Coordinate(envelope.getFirst().getX(), lowest);
		underSoil[envelope.size() + 2] = underSoil[0];
		// Quarter plane upstream of the vertical and above the horizontal through the base end
		double extent = getExtent(bottom, envelope);
		Coordinate[] quarter = new Coordinate[] {
				new Coordinate(bottom.getX(), bottom.getY()),
				new Coordinate(bottom.getX(), bottom.getY() + extent),
				new Coordinate(bottom.getX() - extent, bottom.getY() + extent),
				new Coordinate(bottom.getX() - extent, bottom.getY()),
				new Coordinate(bottom.getX(), bottom.getY()) };
		try {
			// In JTS, buffer(0) turns a self-crossing outline into a valid polygon before the
			// intersection.
			Geometry zone = ProjectUtils.GEOMETRY_FACTORY.createPolygon(underSoil).buffer(0)
					.intersection(ProjectUtils.GEOMETRY_FACTORY.createPolygon(quarter));
			if (zone.isEmpty() || zone.getArea() <= 0) {
				return null;
			}
			Path2D path = new Path2D.Double();
			// The intersection can be several polygons; each one becomes its own closed subpath.
			for (int i = 0; i < zone.getNumGeometries(); i++) {
				Coordinate[] coordinates = zone.getGeometryN(i).getCoordinates();
				path.moveTo(coordinates[0].x, coordinates[0].y);
				for (int j = 1; j < coordinates.length; j++) {
					path.lineTo(coordinates[j].x, coordinates[j].y);
				}
				path.closePath();
			}
			return path;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Gives the plane on which the passive earth pressure acts: the vertical through the
	 * downstream end of the base, up to the downstream soil top.
	 *
	 * @return the plane, empty when it cannot be determined, a single point when the soil top is
	 * not above the base end
	 */
	public Path2D getPassiveEarthPressureFictitiousPlane(ReadOnlyWall wall, ReadOnlySituation situation,
			WallSoilInfo soilInfo) {
		Path2D path = new Path2D.Double();
		if (soilInfo == null || soilInfo.getState() != WallSoilInfoState.COMPLETED) {
			return path;
		}
		Point2D bottom = getAutomaticallyDeterminedBaseLine(wall).getP2();
		// The direction (0, 1) is straight up from the downstream end of the base.
		Point2D top = getSoilTopCrossing(bottom, 0, 1, soilInfo.getSoilTopEnvelope());
		// The move is made even when nothing is crossed, which leaves a single-point path.
		path.moveTo(bottom.getX(), bottom.getY());
		if (top != null) {
			path.lineTo(top.getX(), top.getY());
		}
		return path;
	}

	// ====== GEOMETRY HELPERS ====== //

	/**
	 * Dimensions of a solid wall, in the wall frame (origin at A, x downstream, y up).
	 */
	private static final class SolidGeometry {
		final double bm, hm, hs, bt, bp, tanBeta, tanBetaA;
		final boolean hasSpade, hasCover;
		final double hb, bbinf, bbsup, db, hr;

		SolidGeometry(ReadOnlyWall wall) {
			WallType type = wall.getWallType();
			// Only L and T walls have a footing and a heel, only T walls a skate, and masonry
			// walls never get a spade or a raise.
			boolean footed = type == L_WALL || type == T_WALL;
			boolean spadeAndCover = type != MASONRY_WALL;
			bm = wall.getTotalBaseWidth();
			hm = wall.getVeilHeight();
			hs = footed ? wall.getFooterHeight() : 0;
			bt = footed ? wall.getHeelWidth() : 0;
			bp = type == T_WALL ? wall.getSkateWidth() : 0;
			tanBeta = Math.tan(Math.toRadians(wall.getUpstreamVeilBatter()));
			tanBetaA = Math.tan(Math.toRadians(wall.getDownstreamVeilBatter()));
			hb = wall.getSpadeHeight();
			bbinf = wall.getLowerSpadeWidth();
			bbsup = wall.getUpperSpadeWidth();
			db = wall.getSpadeHorizontalOffset();
			hr = wall.getCoverHeight();
			// A spade needs a height and at least one non-zero width.
			hasSpade = spadeAndCover && hb > 0 && (bbinf > 0 || bbsup > 0);
			hasCover = spadeAndCover && hr > 0;
		}

		double getVeilTopLevel() {
			return hs + hm;
		}

		Point2D getVeilUpstreamTop() {
			// A positive upstream batter moves the top downstream. For example, h_m = 4 and tan β
			// = 0.1 put it 0.4 past the heel.
			return new Point2D.Double(bt + hm * tanBeta, hs + hm);
		}

		Point2D getVeilDownstreamTop() {
			// A positive downstream batter moves the top upstream, mirroring the upstream face.
			return new Point2D.Double(bm - bp - hm * tanBetaA, hs + hm);
		}
	}

	/**
	 * @return the abscissae of the upstream edges of the blocks, in the wall frame
	 */
	private double[] getBlockUpstreamAbscissae(ReadOnlyWall wall) {
		// The array has at least one entry, so entry 0, which is always 0, exists even for a wall
		// without blocks.
		double[] xs = new double[Math.max(1, wall.getBlockCount())];
		for (int i = 1; i < wall.getBlockCount(); i++) {
			// For concrete walls, offsets of 0.2 for block 1 and 0.3 for block 2 give abscissae 0,
			// -0.2 and -0.5. Block 0's offset is never read, and gabion blocks all stay at 0.
			xs[i] = this == CONCRETE_CELLULAR_WALL ? xs[i - 1] - wall.getBlock(i).getPreviousBlockOffset() : 0;
		}
		return xs;
	}

	/**
	 * @return the transform from the wall frame to the project: a translation to A, after a turn
	 * by the base slope for gabion walls
	 */
	private AffineTransform getLocalToProjectTransform(ReadOnlyWall wall) {
		// Rotating after translating on the transform applies the rotation to points first, so
		// gabion walls turn about A.
		AffineTransform transform = AffineTransform.getTranslateInstance(
				wall.getReferencePointX(), wall.getReferencePointY());
		if (this == GABION_CELLULAR_WALL) {
			transform.rotate(Math.toRadians(wall.getBaseSlope()));
		}
		return transform;
	}

	private static Line2D transform(AffineTransform transform, Line2D line) {
		Point2D p1 = transform.transform(line.getP1(), null);
		Point2D p2 = transform.transform(line.getP2(), null);
		return new Line2D.Double(p1, p2);
	}

	/**
	 * @return an open path through the points, consecutive duplicates left out
	 */
	private static Path2D createPath(Sequence<Point2D> points) {
		Path2D path = new Path2D.Double();
		Point2D last = null;
		for (Point2D point : points) {
			if (last == null) {
				path.moveTo(point.getX(), point.getY());
			} else if (!point.equals(last)) {
				path.lineTo(point.getX(), point.getY());
			}
			last = point;
		}
		return path;
	}

	/**
	 * @return a length greater than every distance between the point and the envelope points
	 */
	private static double getExtent(Point2D point, Sequence<Point2D> envelope) {
		// Starting at 1 keeps the ray and the closing area non-degenerate when every point
		// coincides with the given one.
		double extent = 1;
		for (Point2D envelopePoint : envelope) {
			// Twice the sum of the coordinate gaps is at least twice the distance. For example,
			// (0, 0) and (3, 4) give 14 against a distance of 5.
			extent = Math.max(extent, 2 * (Math.abs(envelopePoint.getX() - point.getX())
					+ Math.abs(envelopePoint.getY() - point.getY())));
		}
		return extent;
	}

	/**
	 * @return the crossing of the soil top nearest to a point along a direction from it, or null
	 * when the half line from the point does not cross the soil top
	 */
	private static Point2D getSoilTopCrossing(Point2D point, double dx, double dy, Sequence<Point2D> envelope) {
		if (envelope == null || envelope.isEmpty()) {
			return null;
		}
		Coordinate[] envelopeCoordinates;
		// A single point is doubled because a JTS line string needs at least two coordinates.
		if (envelope.size() == 1) {
			envelopeCoordinates = new Coordinate[] { new Coordinate(envelope.getFirst().getX(), envelope.getFirst().getY()),
					new Coordinate(envelope.getFirst().getX(), envelope.getFirst().getY()) };
		} else {
			envelopeCoordinates = new Coordinate[envelope.size()];
			for (int i = 0; i < envelope.size(); i++) {
				envelopeCoordinates[i] = new Coordinate(envelope.get(i).getX(), envelope.get(i).getY());
			}
		}
		double extent = getExtent(point, envelope);
		LineString ray = ProjectUtils.GEOMETRY_FACTORY.createLineString(new Coordinate[] {
				new Coordinate(point.getX(), point.getY()),
				new Coordinate(point.getX() + extent * dx, point.getY() + extent * dy) });
		Geometry crossing = ProjectUtils.GEOMETRY_FACTORY.createLineString(envelopeCoordinates).intersection(ray);
		Point2D nearest = null;
		// The crossing can be points or overlapping segments. All their coordinates are
		// candidates, and on a tie the first one found is kept.
		for (Coordinate coordinate : crossing.getCoordinates()) {
			Point2D candidate = new Point2D.Double(coordinate.x, coordinate.y);
			if (nearest == null || candidate.distance(point) < nearest.distance(point)) {
				nearest = candidate;
			}
		}
		return nearest;
	}
}
