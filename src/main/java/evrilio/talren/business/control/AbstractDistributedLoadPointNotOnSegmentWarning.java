/*
 * Base for warnings about a distributed load whose point may lie off the project geometry. A point
 * counts as placed when any project segment holds it. In a wall calculation, it also counts when
 * it lies close enough to a wall shape, measured with JTS distance. Subclasses choose which load
 * points to test and whether to pass their own tolerance.
 */
package evrilio.talren.business.control;

import java.awt.Shape;
import java.awt.geom.Point2D;

import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyDistributedLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Wall;

public abstract class AbstractDistributedLoadPointNotOnSegmentWarning<D extends ReadOnlyDistributedLoad> extends AbstractCachedControl<D> {
	
	protected AbstractDistributedLoadPointNotOnSegmentWarning(final D distributedLoad) {
		super(distributedLoad);
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}
	

	/**
	 * Segments are tested with their default test; only the wall fallback uses a fixed distance of
	 * 0.0005.
	 */
	protected boolean isPointOnASegment(final Point2D point) {
		for (Segment segment : controllable.getProject().getSegments())
			if (segment.isPointOnSegment(point))
				return true;
		if (controllable.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) {
			org.locationtech.jts.geom.Point p = new org.locationtech.jts.geom.Point(
					new CoordinateArraySequence(new org.locationtech.jts.geom.Coordinate[] { new org.locationtech.jts.geom.Coordinate(point.getX(), point.getY()) }),
					ProjectUtils.GEOMETRY_FACTORY);
			for (Wall wall : controllable.getProject().getWalls())
				for (Shape shape : wall.getShapes()) {
					org.locationtech.jts.geom.Polygon wallPolygon = PolygonUtils.getJTSPolygonFrom(shape);
					// A wall shape that cannot be turned into a JTS polygon stops the whole search
					// with false, and walls after it are not examined.
					if (wallPolygon == null)
						return false;
					// A distance of 0 means the point is on or inside the wall shape; a point
					// 0.0004 away from the wall also counts.
					if (wallPolygon.distance(p) < 0.0005)
						return true;
				}
		}
		return false;
	}
	
	/**
	 * The same search with the caller's tolerance, used both for the segment test and, halved, for
	 * the wall distance.
	 */
	protected boolean isPointOnASegment(final Point2D point, final double coordinateTolerance) {
		for (Segment segment : controllable.getProject().getSegments())
			if (segment.isPointOnSegment(point, coordinateTolerance))
				return true;
		if (controllable.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) {
			org.locationtech.jts.geom.Point p = new org.locationtech.jts.geom.Point(
					new CoordinateArraySequence(new org.locationtech.jts.geom.Coordinate[] { new org.locationtech.jts.geom.Coordinate(point.getX(), point.getY()) }),
					ProjectUtils.GEOMETRY_FACTORY);
			for (Wall wall : controllable.getProject().getWalls())
				for (Shape shape : wall.getShapes()) {
					org.locationtech.jts.geom.Polygon wallPolygon = PolygonUtils.getJTSPolygonFrom(shape);
					if (wallPolygon == null)
						return false;
					// Only half the tolerance applies here; for example, a tolerance of 0.002
					// accepts points under 0.001 from a wall.
					if (wallPolygon.distance(p) < coordinateTolerance / 2)
						return true;
				}
		}
		return false;
	}
	
}
