package evrilio.talren.gui.tool;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexDistanceComparator;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.PointsAndSegmentsAdditionEdit;
import evrilio.talren.gui.undo.PointsAndSegmentsAdditionEditType;
import evrilio.talren.gui.undo.SegmentAdditionEdit;

/**
 * This class contains several static methods utilities to perform tools actions.
 */

public final class ToolUtils {


	private ToolUtils() {
	}

	/**
	 * Returns whether the point in parameter is near the grid in the y and x
	 * axises.
	 * 
	 * @param project the current project
	 * @param point
	 *            the point considered
	 * @param zoomFactor the current zoom factor
	 * @return a boolean array containing two booleans: the first one
	 *         indicating this point is near the grid in the vertical (y) axis:
	 *         <code>result[0]</code>, the second one the same way for the
	 *         horizontal axis: <code>result[1]</code>.
	 * @see ToolUtils#analyzeMagnetization
	 */

	public static boolean[] isPointNearTheGrid(Project project, Point2D point, double zoomFactor) {
		// The snap step is in screen units. Dividing by the zoom turns it into model units, so the
		// snap feels the same at any zoom.
		double snapToGridRealDistance = project.getSnapToGridStep()/zoomFactor;
		double gridSize = project.getGridSize();
		double x = point.getX();
		double y = point.getY();
		// The remainder is tested at both ends because a point just below a grid line has a
		// remainder close to gridSize, not close to 0.
		return new boolean[] {
				Math.abs(y%gridSize) < snapToGridRealDistance ||
						Math.abs(y%gridSize) > gridSize-snapToGridRealDistance,
						Math.abs(x%gridSize) < snapToGridRealDistance ||
								Math.abs(x%gridSize) > gridSize-snapToGridRealDistance};
	}

	/**
	 * Analyzes the magnetization given by a point. 
	 * 
	 * @param project
	 *            the current working project
	 * @param point
	 *            the point to be analyzed
	 * @param zoomFactor the current zoom factor
	 * @return the MagnetizationResult2 object resulting from this analysis
	 */

	public static MagnetizationResult2 analyzeMagnetization(Project project, Point2D point, double zoomFactor) {
		double snapToGridRealDistance = project.getSnapToGridStep()/zoomFactor;
		double gridSize = project.getGridSize();
		double x = point.getX();
		double y = point.getY();
		boolean h = Math.abs(y%gridSize) < snapToGridRealDistance ||
				Math.abs(y%gridSize) > gridSize-snapToGridRealDistance;
		boolean v = Math.abs(x%gridSize) < snapToGridRealDistance ||
				Math.abs(x%gridSize) > gridSize-snapToGridRealDistance;
		double snapToGeometryRealDistance = project.getSnapToGeometryStep()/zoomFactor;
		// The x-bounds are read from the global project rather than the parameter, so they reflect
		// ProjectUtils.getProject() even if a different project is passed in.
		boolean xMin = Math.abs(point.getX()-ProjectUtils.getProject().getXMin())<snapToGeometryRealDistance;
		boolean xMax = Math.abs(point.getX()-ProjectUtils.getProject().getXMax())<snapToGeometryRealDistance;
		return new MagnetizationResult2(h, v, xMin, xMax );
	}

	/**
	 * Returns a new point being the snapping result of a original point on the
	 * grid in one or more axises, depending on the snapping configuration of
	 * the current working project.
	 * 
	 * @param project
	 *            the current working project
	 * @param point
	 *            the original point to be snapped
	 * @param zoomFactor the current zoom factor
	 * @return the snapping result
	 * @see ToolUtils#getSnappedPointOnSegment
	 * @see ToolUtils#getSnappedPointWithXMinMax
	 */

	public static Point2D getSnappedPoint(Project project, Point2D point, double zoomFactor) {
		double snapDistance = project.getSnapToGridStep()/zoomFactor;
		double gridSize = project.getGridSize();
		double x = point.getX();
		double y = point.getY();
		double xRest = x%gridSize;
		double yRest = y%gridSize;

		// When the snap distance is larger than half a grid step, every point would fall within
		// reach of some grid line. The point is then rounded to the nearest grid line on each axis
		// instead of being tested against the snap distance.
		if (snapDistance>gridSize/2) {
			if (xRest != 0) {
				if (Math.abs(xRest)<gridSize/2) {
					x -= xRest;
				}
				else {
					// The point is closer to the next grid line away from zero. Example with
					// gridSize 10: x = 17 gives xRest = 7 and 17 + 10 - 7 = 27? No: 17 + (10 - 7)
					// = 20. For x = -17, xRest = -7 and -17 - 10 + 7 = -20. Note that signum(x) is
					// 0 for x == 0, but xRest is also 0 there, so this branch is not reached.
					x += Math.signum(x)*gridSize-xRest;
				}
			}
			if (yRest != 0) {
				if (Math.abs(yRest)<gridSize/2) {
					y -= yRest;
				}
				else {
					y += Math.signum(y)*gridSize-yRest;
				}
			}
		}
		else {
			if (xRest != 0) {
				if (Math.abs(xRest)<snapDistance) {
					x -= xRest;
				}
				else if (Math.abs(xRest)>gridSize-snapDistance) {
					x += Math.signum(x)*gridSize-xRest;
				}
			}
			if (yRest != 0) {
				if (Math.abs(yRest)<snapDistance) {
					y -= yRest;
				}
				else if (Math.abs(yRest)>gridSize-snapDistance) {
					y += Math.signum(y)*gridSize-yRest;
				}
			}
		}


		return new Point2D.Double(x, y);
	}

	/**
	 * Returns a new point being the "double" snapping result of a original
	 * point; that means snapping on the grid, then on the geometry.
	 * The new point might be snapped on either the x or y axis, or none, or
	 * both of the grid size. The new point may also be aligned with the max
	 * or min x coodinate of the current working project
	 * (depending on its snapping configuration).
	 * 
	 * @param project
	 *            the current working project
	 * @param point
	 *            the original point to be snapped
	 * @param zoomFactor the current zoom factor
	 * @return the result of the snapping
	 */

	public static Point2D getSnappedPointWithXMinMax(Project project,  Point2D point, double zoomFactor) {		
		Point2D snappedPoint = getSnappedPoint(project, point, zoomFactor);
		double snapDistance = project.getSnapToGeometryStep()/zoomFactor;
		double x = snappedPoint.getX();
		// Both bound checks use the grid-snapped x. If xMin and xMax are both within reach, xMax
		// wins because it is applied last.
		if (Math.abs(x-project.getXMin())<snapDistance) {
			snappedPoint.setLocation(project.getXMin(), snappedPoint.getY());
		}
		if (Math.abs(x-project.getXMax())<snapDistance) {
			snappedPoint.setLocation(project.getXMax(), snappedPoint.getY());
		}
		
		
		return snappedPoint;
	}

	/**
	 * Returns a new snapped point on a segment, depending on the snapping configuration
	 * of the working project. The geometrically nearest snapping point on the segment
	 * to the original point in parameter is returned. 
	 * 
	 * @param project
	 *            the current working project
	 * @param point
	 *            the point to be snapped on the segment
	 * @param segment
	 *            the segment on which the point might be snapped
	 * @param zoomFactor the current zoom factor
	 * @return the snapping point on the segment
	 */

	public static Point2D getSnappedPointOnSegment(Project project, Point2D point, Segment segment, double zoomFactor) {
		return getSnappedPointOnSegment(project, point, segment.getEquivalentLine(), zoomFactor);
	}

	/**
	 * Returns a new snapped point on a segment, depending on the snapping configuration
	 * of the working project. The geometrically nearest snapping point on the segment
	 * to the original point in parameter is returned. 
	 * 
	 * @param project
	 *            the current working project
	 * @param point
	 *            the point to be snapped on the segment
	 * @param segmentLine
	 *            the line representing the segment on which the point might be snapped
	 * @param zoomFactor the current zoom factor
	 * @return the snapping point on the segment
	 */

	public static Point2D getSnappedPointOnSegment(Project project, Point2D point, Line2D segmentLine, double zoomFactor) {
		// The cursor is first projected onto the segment. Grid crossings are then tested against
		// that projection, so the result always lies on the segment.
		Point2D newPoint = SegmentUtils.getNearestPointOnSegment(segmentLine, point);
		List2<SnappablePoint> nearSnappablePoints = new SmartList<>();
		for (SnappablePoint snappablePoint : getAllSnappablePoints(segmentLine)) {
			if (snappablePoint.isNear(newPoint, zoomFactor)) nearSnappablePoints.add(snappablePoint);
		}
		if (nearSnappablePoints.isEmpty()) {
			return newPoint;
		}
		else if (nearSnappablePoints.size() == 1) {
			return nearSnappablePoints.getFirst().getPoint2D();
		}
		else {
			// With several candidates within reach, the one closest to the projected point wins.
			// On a tie, the earlier one in the list is kept.
			double distance = nearSnappablePoints.getFirst().distance(newPoint);
			SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
			for (int i=1;i<nearSnappablePoints.size();++i) {
				SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
				double currentDistance = currentSnappablePoint.distance(newPoint);
				if (currentDistance < distance) {
					distance = currentDistance;
					nearestSnappablePoint = currentSnappablePoint;
				}
			}
			return nearestSnappablePoint.getPoint2D();
		}
	}

	/**
	 * Returns an array containing all the snappable points of a segment
	 * defined by its (x,y) cartesian coordinates (intersections with the
	 * grid lines). Returned points are exclusively on the segment line.
	 * 
	 * @param segment
	 *            the segment for which the snappable points are returned
	 * @return an array containing all the snappable points
	 */

	public static SnappablePoint[] getAllSnappablePoints(Segment segment) {
		return getAllSnappablePoints(segment.getEquivalentLine());
	}

	/**
	 * Returns an array containing all the snappable points of a segment
	 * defined by its (x,y) cartesian coordinates (intersections with the
	 * grid lines). Returned points are exclusively on the segment line.
	 * 
	 * @param segmentLine
	 *            the line representing the segment for which the snappable points are returned
	 * @return an array containing all the snappable points
	 */
	public static SnappablePoint[] getAllSnappablePoints(Line2D segmentLine) {
		Rectangle2D frame = new Rectangle2D.Double();
		frame.setFrameFromDiagonal(segmentLine.getP1(), segmentLine.getP2());
		// The box grows by 0.1 on each side so that a horizontal or vertical segment, whose box
		// would otherwise have zero width or height, still has extent. Grid lines lying on the
		// segment's ends are also covered.
		frame.setFrame(frame.getX()-0.1, frame.getY()-0.1, frame.getWidth()+0.2, frame.getHeight()+0.2);
		double minX = frame.getMinX();
		double maxX = frame.getMaxX();
		double minY = frame.getMinY();
		double maxY = frame.getMaxY();

		// Computes some coordiates in constant time instead of using loops.
		double gridSize = ProjectUtils.getProject().getGridSize();
		// Java's % keeps the sign of the dividend, so a negative coordinate gets gridSize added to
		// bring its remainder into [0, gridSize). Example with gridSize 1: minX -2.3 gives -0.3 +
		// 1 = 0.7, and -2.3 - 0.7 = -3.0 is the grid line at or below it.
		double minXRest = minX % gridSize + (minX < 0?gridSize:0);
		double maxXRest = maxX % gridSize + (maxX < 0?gridSize:0);
		double minYRest = minY % gridSize + (minY < 0?gridSize:0);
		double maxYRest = maxY % gridSize + (maxY < 0?gridSize:0);
		double lastXBelowMinX = minX - minXRest;
		double firstXAboveMinX = minX + gridSize - minXRest;
		double lastXBelowMaxX = maxX - maxXRest;
		double firstXAboveMaxX = maxX + gridSize - maxXRest;
		double lastYBelowMinY = minY - minYRest;
		double firstYAboveMinY = minY + gridSize - minYRest;
		double lastYBelowMaxY = maxY - maxYRest;
		double firstYAboveMaxY = maxY + gridSize - maxYRest;
		
		RobustLineIntersector lineIntersector = new RobustLineIntersector();
		// Start to compute real coordinates.
		List2<Point2D> horizontalPoints = new SmartList<>();
		List2<Point2D> verticalPoints = new SmartList<>();

		// Only grid lines strictly inside the enlarged box are tested. Each test line reaches from
		// the grid line below the box to the one above it, so it always spans the segment's full
		// height.
		for (double x =firstXAboveMinX;x<=lastXBelowMaxX;x+=gridSize) {
			lineIntersector.computeIntersection(new Coordinate(segmentLine.getX1(),segmentLine.getY1()),
					new Coordinate(segmentLine.getX2(),segmentLine.getY2()), new Coordinate(x,lastYBelowMinY),
					new Coordinate(x,firstYAboveMaxY));
			if (lineIntersector.hasIntersection()) {
				// Only the first intersection is kept. For a segment that is collinear with the
				// grid line, this gives a single representative point.
				Coordinate intersection = lineIntersector.getIntersection(0);
				verticalPoints.add(
						new Point2D.Double(intersection.x, intersection.y));
			}
		}

		for (double y = firstYAboveMinY;y<=lastYBelowMaxY;y+=gridSize) {
			lineIntersector.computeIntersection(new Coordinate(segmentLine.getX1(),segmentLine.getY1()),
					new Coordinate(segmentLine.getX2(),segmentLine.getY2()), new Coordinate(lastXBelowMinX,y),
					new Coordinate(firstXAboveMaxX,y));
			if (lineIntersector.hasIntersection()) {
				Coordinate intersection = lineIntersector.getIntersection(0);
				horizontalPoints.add(new Point2D.Double(intersection.x, intersection.y));
			}
		}

		List2<SnappablePoint> snappablePoints = new SmartList<>();
		// Merges coinciding horizontal and vertical points into grid node points
		begin: while (true) {
			for (Point2D horizontalPoint : horizontalPoints) {
				for (Point2D verticalPoint : verticalPoints) {
					// A vertical grid line and a horizontal grid line crossing the segment at the
					// same spot make a grid node. The 1e-3 tolerance absorbs the difference
					// between the two separate intersection computations.
					if (Tools.areApproximatelyEqual(horizontalPoint.getX(), verticalPoint.getX(), 1e-3) 
							&& Tools.areApproximatelyEqual(horizontalPoint.getY(),verticalPoint.getY(), 1e-3)) {
						snappablePoints.add(new DefaultSnappablePoint(
								(horizontalPoint.getX()+verticalPoint.getX())/2,
								(horizontalPoint.getY()+verticalPoint.getY())/2, 
								true, true));
						horizontalPoints.remove(horizontalPoint);
						verticalPoints.remove(verticalPoint);
						continue begin;
					}
				}
			}
			break;
		}
		for (Point2D horizontalPoint : horizontalPoints) {
			snappablePoints.add(new DefaultSnappablePoint(horizontalPoint.getX(),
					horizontalPoint.getY(), true, false)); 
		}
		for (Point2D verticalPoint : verticalPoints) {
			snappablePoints.add(new DefaultSnappablePoint(verticalPoint.getX(),
					verticalPoint.getY(), false, true)); 
		}
		return snappablePoints.toArray(new SnappablePoint[snappablePoints.size()]);		
	}

	/**
	 * Creates new segments between two points, from both given points' coordinates
	 * and crossing existing segments. Those existing segments will be intersected
	 * and split at the intersection points.
	 * 
	 * @param p1 starting point for the new segment
	 * @param p2 final point for the new segment
	 * @throws IllegalGeometryStateException if the project contains two equal points
	 */

	public static void smartlyCreateSegmentsBetweenPoints(Point p1, Point p2) throws IllegalGeometryStateException {
		// Equal endpoints would give a zero-length segment, so nothing is created.
		if (((Object) p1).equals(p2)) return;

		Project project = ProjectUtils.getProject();

		// Could throw an IllegalGeometryStateException
		for (int i = 0; i < project.getPointCount(); i++) {
			for (int j = i+1; j < project.getPointCount(); j++) {
				if (((Object) project.getPoint(i)).equals(project.getPoint(j))) {
					throw new IllegalGeometryStateException(new Point[] {
							project.getPoint(i),
							project.getPoint(j)});
				}
			}
		}

		Segment hypotheticalSegment = new StandardSegment(project, 
				SegmentUtils.getNextValidNumber(0), p1, p2);
		// Keys are vertices. A crossing that matches an existing point, or the same vertex reached
		// twice, is stored only once.
		Map<Vertex, ElementaryPaintable> intersectedPaintables = new HashMap<>();
		/*
		 * we use a Map here to avoid duplicates
		 */

		for (Segment segmentToCompare : project.getSegments()) {
			if (hypotheticalSegment.strictlyIntersects(segmentToCompare)) {
				intersectedPaintables.put(new VertexPoint(
						hypotheticalSegment.getIntersectionPoint(segmentToCompare)),
						segmentToCompare);
			}
		}

		for (Point pointToCompare : project.getPoints()) {
			// The start point lies on the segment by definition and is skipped. The end point p2
			// is not skipped, so it always becomes the last vertex when it belongs to the project.
			if (pointToCompare == p1) continue;
			if (hypotheticalSegment.isPointOnSegment(pointToCompare)) {
				intersectedPaintables.put(pointToCompare, pointToCompare);
			}
		}

		if (intersectedPaintables.isEmpty()) {
			SegmentAdditionEdit edit = new SegmentAdditionEdit(hypotheticalSegment);
			MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
		}
		else {
			List2<Vertex> vertices = new SmartList<>(intersectedPaintables.keySet());
			// Vertices are walked from p1 outward so that each new segment links consecutive stops
			// along the line.
			Collections.sort(vertices, new VertexDistanceComparator(p1));
			List2<Segment> segmentsToCreate = new SmartList<>();
			List2<Segment> segmentsToRemove = new SmartList<>();
			List2<Point> pointsToCreate = new SmartList<>();
			Point startingPoint = p1;
			// The counters give successive offsets to getNextValidNumber, so segments created in
			// one operation get distinct numbers before any of them is added to the project.
			int countForPoints = 0;
			int countForSegments = 0;
			for (Vertex vertex : vertices) {
				if (vertex instanceof Point) {
					// point which is already present on the project
					Segment newSegment = new StandardSegment(project,
							SegmentUtils.getNextValidNumber(countForSegments++),
							startingPoint, (Point) vertex);
					boolean alreadyExists = false;
					for (Segment segment : project.getSegments()) {
						if (((Object) newSegment).equals(segment)) {
							alreadyExists = true;
							break;
						}
					}
					// The reserved number is given back when the segment already exists, so
					// numbering stays consecutive.
					if (alreadyExists) countForSegments--;
					else segmentsToCreate.add(newSegment);
					startingPoint = (Point) vertex;
				}
				else {
					// point which is not present on the project (thus splitting
					// the intersected segment in two)
					Point newPoint = new StandardPoint(project, 
							PointUtils.getNextValidNumber(countForPoints++),
							getFormattedPoint(vertex.getPoint2D()));
					pointsToCreate.add(newPoint);
					// Splitting replaces the crossed segment with two halves meeting at the new
					// point, in addition to the piece along the new line.
					Segment intersectedSegment = (Segment) intersectedPaintables.get(vertex);
					segmentsToRemove.add(intersectedSegment);
					Segment newSegment = new StandardSegment(project, 
							SegmentUtils.getNextValidNumber(countForSegments++),
							startingPoint, newPoint);
					segmentsToCreate.add(newSegment);
					newSegment = new StandardSegment(project,
							SegmentUtils.getNextValidNumber(countForSegments++),
							newPoint, intersectedSegment.getPoint1());
					segmentsToCreate.add(newSegment);
					newSegment = new StandardSegment(project,
							SegmentUtils.getNextValidNumber(countForSegments++),
							newPoint, intersectedSegment.getPoint2());
					segmentsToCreate.add(newSegment);
					startingPoint = newPoint;
				}
			}
			// Creation, splitting and removal are registered as one undoable edit. The edit is
			// only recorded when there is something to add.
			if (!segmentsToCreate.isEmpty()) {
				PointsAndSegmentsAdditionEdit editToAdd = new PointsAndSegmentsAdditionEdit(
						segmentsToRemove.toArray(new Segment[segmentsToRemove.size()]),
						pointsToCreate.toArray(new Point[pointsToCreate.size()]),
						segmentsToCreate.toArray(new Segment[segmentsToCreate.size()]), 
						PointsAndSegmentsAdditionEditType.POINTS_AND_SEGMENTS_CREATION);
				MainFrame.getMainFrame().getUndoManager().addEdit(editToAdd.doo());
			}
		}
	}

	/**
	 * Returns a point whose coordinates are truncated to 3 decimals, based on its point2D.
	 */
	public static Point2D getFormattedPoint(Point2D point) {
		// Coordinates are truncated to three decimals, matching the display format, so a created
		// intersection point stores the value the user sees.
		return new Point2D.Double(
				Tools.truncateValue(point.getX(), GUIFactory.DECIMAL_FORMATTER_000),
				Tools.truncateValue(point.getY(), GUIFactory.DECIMAL_FORMATTER_000));
	}



	/**
	 * Returns the Class of the array of paintables if all of them are of same class, else null
	 */
	public static Class<? extends Paintable> getClassOfPaintables(Paintable[] paintables) {
		if (paintables == null) return null;
		if (paintables.length == 0) return null;
		// Classes are compared exactly, so subclasses of a shared type count as different and give
		// null.
		Class<? extends Paintable> clazz = paintables[0].getClass();
		for (int i = 1; i < paintables.length; i++) {
			if (!paintables[i].getClass().equals(clazz)) return null;
		}
		return clazz;
	}

	/**
	 * Returns true if paintables are all exactly of the given class.
	 */
	public static boolean arePaintablesAllOfClass(Paintable[] paintables, Class<? extends Paintable> paintableClass) {
		// A null or empty array yields false, because getClassOfPaintables returns null for both.
		Class<? extends Paintable> clazz = getClassOfPaintables(paintables);
		if (clazz == null) return false;
		return clazz.equals(paintableClass);
	}
}
