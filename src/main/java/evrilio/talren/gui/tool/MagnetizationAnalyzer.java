/*
 * Snaps a cursor position for a drawing tool to nearby drawing elements and to the project grid,
 * and reports where the snapped point landed. Callers register groups of elements of one class
 * through addPaintables, may name a selected element, then call computeMagnetizationForPoint for
 * each position. Groups are tested in the order they were added, and the first group with any hit
 * decides the element snap. A private helper collects every hit of that group with the point it
 * would snap to, and lets the selected element settle ambiguity. Grid and canvas-edge snapping
 * then use project settings read through getProject and the zoom held in PaintInfo.
 */
package evrilio.talren.gui.tool;

import static evrilio.talren.business.ProjectUtils.getProject;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AbstractPoint;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.DistributedLoadSelectionType;
import evrilio.talren.business.LinearLoadSelectionType;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.Segment;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Construction fixes the drawing context and both snap modes; only the registered groups and the
 * selected element change afterwards, and every later computation reads them.
 */
public class MagnetizationAnalyzer
{
	// Attributes.
	private final List2<Sequence<? extends Paintable>> paintables = new SmartList(); // never null
	/**
	 * When this element is among the hits, its snap point is taken and no uncertainty is reported;
	 * when it is null, the number of hits alone decides.
	 */
	private Paintable selectedPaintable = null;
	/**
	 * Supplies the selection bounds used for hit tests and the zoom factor that scales the grid
	 * snap distance.
	 */
	private final PaintInfo paintInfo;
	/**
	 * snapToGrid enables rounding to grid lines and canvas edges; horizontalOrVertical, given a
	 * previous point, locks the result onto the horizontal or vertical line through that point.
	 */
	private final boolean snapToGrid, horizontalOrVertical;
	/**
	 * Sector limits, in radians, for the angle from the previous point to the cursor: up to π/4,
	 * above 7π/4, and between 3π/4 and 5π/4 lock to the horizontal, and the other two quarters
	 * lock to the vertical.
	 */
	private static final double ONE_FOURTH_OF_PI = 0.7853981633974483;
	private static final double THREE_FOURTHS_OF_PI = 2.356194490192345;
	private static final double FIVE_FOURTHS_OF_PI = 3.9269908169872414;
	private static final double SEVEN_FOURTHS_OF_PI = 5.497787143782138;
	
	
	
	// Constructors.
	public MagnetizationAnalyzer(final PaintInfo paintInfo, final boolean snapToGrid, final boolean horizontalOrVertical)
	{
		this.paintInfo = paintInfo;
		this.snapToGrid = snapToGrid;
		this.horizontalOrVertical = horizontalOrVertical;
	}
	
	
	
	// Methods
	public void addPaintables(final Paintable ... paintables)
	{
		// An empty call registers nothing, so each stored group has a first element for the type
		// dispatch in computeMagnetizationForPoint.
		if (paintables.length == 0)
		{
			return;
		}
		// The first element is checked on its own because the loop compares every later element
		// against its class.
		if (paintables[0] == null)
		{
			throw new IllegalArgumentException("Specified paintable must not be null");
		}
		for (int i = 1; i < paintables.length; i++)
		{
			if (paintables[i] == null)
			{
				throw new IllegalArgumentException("Specified paintables must not be null");
			}
			// Exact class equality is required, not assignability, since the computation picks a
			// branch from the first element's type and casts all the others to it.
			if (!paintables[i].getClass().equals(paintables[0].getClass()))
			{
				throw new IllegalArgumentException("All specified paintables must be of the same class");
			}
		}
		// Each call adds one group, and its position in the list sets its priority during
		// snapping.
		this.paintables.add(new SmartList(paintables));
	}
	
	
	/**
	 * Same checks as the array overload, but the given sequence object itself is stored, so the
	 * caller's later changes to it are seen by later computations.
	 */
	public void addPaintables(final Sequence<? extends Paintable> paintables)
	{
		if (paintables.isEmpty())
		{
			return;
		}
		if (paintables.getFirst() == null)
		{
			throw new IllegalArgumentException("Specified paintable must not be null");
		}
		for (int i = 1; i < paintables.size(); i++)
		{
			if (paintables.get(i) == null)
			{
				throw new IllegalArgumentException("Specified paintables must not be null");
			}
			if (!paintables.get(i).getClass().equals(paintables.getFirst().getClass()))
			{
				throw new IllegalArgumentException("All specified paintables must be of the same class");
			}
		}
		this.paintables.add(paintables);
	}
	
	
	/**
	 * Setting the selected element affects only computations made after the call.
	 */
	public void setSelectedPaintable(final Paintable in_paintable)
	{
		selectedPaintable = in_paintable;
	}
	
	
	/**
	 * Computes the magnetized point, magnetization target, and whether the returned point was
	 * snapped to a horizontal and/or vertical line of the grid or to the left and/or right edge of the
	 * canvas. Does not consider a previous point in the computation.
	 *
	 * @param point not null
	 * @return not null
	 */
	public MagnetizationResult1 computeMagnetizationForPoint(final Point2D point)
	{
		// With no previous point the horizontal or vertical lock is skipped, so the free branch
		// runs.
		return computeMagnetizationForPoint(point, null);
	}
	
	
	/**
	 * Computes the magnetized point, magnetization target, and whether the returned point was
	 * snapped to a horizontal and/or vertical line of the grid or to the left and/or right edge of the
	 * canvas. Includes uncertainty and consideration of previous point in the computation.
	 *
	 * @param point not null
	 * @param previousPoint1 point the horizontal or vertical axis starts from, may be null
	 * @return not null
	 */
	public MagnetizationResult1 computeMagnetizationForPoint(Point2D point, final Point2D previousPoint1)
	{
		// All flags start false and only the branch that applies sets them; both branches assign
		// targetPaintables before the result is built.
		boolean pointOnHorizontalGridArray = false;
		boolean pointOnVerticalGridArray = false;
		boolean pointOnXMin = false;
		boolean pointOnXMax = false;
		boolean previousPointAxisIsHorizontal = false;
		boolean previousPointAxisIsVertical = false;
		boolean hasUncertainty = false;
		Paintable[] targetPaintables;
		// The locked branch needs both the mode and a previous point; otherwise the cursor snaps
		// freely.
		if (horizontalOrVertical && previousPoint1 != null)
		{
			final double angle = Tools.getAbsoluteAngle(previousPoint1, point);
			// Example: an angle of 0.3 lies in the first sector, so the cursor keeps its x and
			// takes the previous point's y, and the horizontal flag is set.
			if (angle <= ONE_FOURTH_OF_PI || angle > SEVEN_FOURTHS_OF_PI)
			{
				point = new Point2D.Double(point.getX(), previousPoint1.getY());
				previousPointAxisIsHorizontal = true;
			}
			else
			{
				if (angle <= THREE_FOURTHS_OF_PI)
				{
					point = new Point2D.Double(previousPoint1.getX(), point.getY());
					previousPointAxisIsVertical = true;
				}
				else
				{
					if (angle <= FIVE_FOURTHS_OF_PI)
					{
						point = new Point2D.Double(point.getX(), previousPoint1.getY());
						previousPointAxisIsHorizontal = true;
					}
					else
					{
						point = new Point2D.Double(previousPoint1.getX(), point.getY());
						previousPointAxisIsVertical = true;
					}
				}
			}
			// A new manager is made for each call and shared across groups; because the loop stops
			// at the first group with hits, only that group's hits remain in it.
			final SnappedPaintableManager snappedPaintableManager = new SnappedPaintableManager();
			for (final Sequence<? extends Paintable> paintableSequence: paintables)
			{
				// A segment is hit only where it crosses the locked axis, and the crossing is the
				// snap point, not the segment's nearest point, so the result stays on the
				// horizontal or vertical line.
				if (paintableSequence.getFirst() instanceof Segment)
				{
					for (final Paintable paintable: paintableSequence)
					{
						if (paintable.getSelectionBounds(paintInfo).contains(point))
						{
							final Line2D equivalentLine = ((Segment) paintable).getEquivalentLine();
							Point2D estimatedPoint;
							if (previousPointAxisIsHorizontal)
							{
								// The probe runs from the previous point to one geometry step plus
								// .001 beyond the cursor on the positive side of the axis, so a
								// segment slightly ahead of the cursor still crosses it.
								estimatedPoint = new Point2D.Double(point.getX() + getProject().getSnapToGeometryStep() + .001, point.getY());
							}
							else
							{
								estimatedPoint = new Point2D.Double(point.getX(), point.getY() + getProject().getSnapToGeometryStep() + .001);
							}
							// Line2D only tells whether the lines cross; JTS then gives the
							// crossing coordinates, and getIntersection(0) takes the first point
							// when the lines overlap.
							if (equivalentLine.intersectsLine(new Line2D.Double(previousPoint1, estimatedPoint)))
							{
								final RobustLineIntersector lineIntersector = new RobustLineIntersector();
								lineIntersector.computeIntersection(new Coordinate(equivalentLine.getX1(), equivalentLine.getY1()),
								                                    new Coordinate(equivalentLine.getX2(), equivalentLine.getY2()),
								                                    new Coordinate(previousPoint1.getX(), previousPoint1.getY()),
								                                    new Coordinate(estimatedPoint.getX(), estimatedPoint.getY()));
								if (lineIntersector.hasIntersection())
								{
									final Coordinate intersection = lineIntersector.getIntersection(0);
									snappedPaintableManager.putSnappedPaintable(paintable, new Point2D.Double(intersection.x, intersection.y));
								}
							}
							else
							{
								// If the positive-side probe misses, a second probe ends one step
								// plus .001 past the cursor on the negative side of the axis,
								// covering segments lying that way.
								if (previousPointAxisIsHorizontal)
								{
									estimatedPoint = new Point2D.Double(point.getX() - getProject().getSnapToGeometryStep() - .001, point.getY());
								}
								else
								{
									estimatedPoint = new Point2D.Double(point.getX(), point.getY() - getProject().getSnapToGeometryStep() - .001);
								}
								if (equivalentLine.intersectsLine(new Line2D.Double(previousPoint1, estimatedPoint)))
								{
									final RobustLineIntersector lineIntersector = new RobustLineIntersector();
									lineIntersector.computeIntersection(new Coordinate(equivalentLine.getX1(), equivalentLine.getY1()),
											                            new Coordinate(equivalentLine.getX2(), equivalentLine.getY2()),
																		new Coordinate(previousPoint1.getX(), previousPoint1.getY()),
																		new Coordinate(estimatedPoint.getX(), estimatedPoint.getY()));
									if (lineIntersector.hasIntersection())
									{
										final Coordinate intersection = lineIntersector.getIntersection(0);
										snappedPaintableManager.putSnappedPaintable(paintable, new Point2D.Double(intersection.x, intersection.y));
									}
								}
							}
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof AbstractPoint)
				{
					for (final Paintable paintable_: paintableSequence)
					{
						final AbstractPoint abstractPoint = (AbstractPoint) paintable_;
						if (abstractPoint.getSelectionBounds(paintInfo).contains(point))
						{
							// A point-like target counts only if it already lies on the locked
							// axis within .001, so snapping to it keeps the lock; reinforcements,
							// loads and moments below use the same test.
							if (
								(previousPointAxisIsHorizontal && Tools.areApproximatelyEqual(abstractPoint.getY(), point.getY(), .001)) ||
								(previousPointAxisIsVertical && Tools.areApproximatelyEqual(abstractPoint.getX(), point.getX(), .001))
							   )
							{
								snappedPaintableManager.putSnappedPaintable(abstractPoint, abstractPoint);
							}
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof CompiledReinforcement)
				{
					for (final Paintable paintable_: paintableSequence)
					{
						final CompiledReinforcement reinforcement = (CompiledReinforcement) paintable_;
						// Only the head of a reinforcement is hit-tested, and its anchor point is
						// the snap target.
						if (reinforcement.getHeadSelectionBounds(paintInfo).contains(point))
						{
							if (
								(previousPointAxisIsHorizontal && Tools.areApproximatelyEqual(reinforcement.getPointY(), point.getY(), .001)) ||
								(previousPointAxisIsVertical && Tools.areApproximatelyEqual(reinforcement.getPointX(), point.getX(), .001))
							   )
							{
								snappedPaintableManager.putSnappedPaintable(reinforcement, reinforcement.getPoint());
							}
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof RealLinearLoad)
				{
					for (final Paintable paintable_: paintableSequence)
					{
						final RealLinearLoad linearLoad = (RealLinearLoad) paintable_;
						if (linearLoad.getSelectionBounds(paintInfo, LinearLoadSelectionType.JUST_THE_HEAD).contains(point))
						{
							if (
								(previousPointAxisIsHorizontal && Tools.areApproximatelyEqual(linearLoad.getPointY(), point.getY(), .001)) ||
								(previousPointAxisIsVertical && Tools.areApproximatelyEqual(linearLoad.getPointX(), point.getX(), .001))
							   )
							{
								snappedPaintableManager.putSnappedPaintable(linearLoad, linearLoad.getPoint());
							}
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof RealMoment)
				{
					for (final Paintable paintable_: paintableSequence)
					{
						final RealMoment moment = (RealMoment) paintable_;
						if (moment.getSelectionBounds(paintInfo).contains(point))
						{
							if (
								(previousPointAxisIsHorizontal && Tools.areApproximatelyEqual(moment.getPointY(), point.getY(), .001)) ||
								(previousPointAxisIsVertical && Tools.areApproximatelyEqual(moment.getPointX(), point.getX(), .001))
							   )
							{
								snappedPaintableManager.putSnappedPaintable(moment, moment.getPoint());
							}
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof RealDistributedLoad)
				{
					for (final Paintable paintable_: paintableSequence)
					{
						final RealDistributedLoad distributedLoad = (RealDistributedLoad) paintable_;
						// Both heads of a distributed load are tested, so one load can be recorded
						// twice with two points; that counts as two hits and is reported as
						// uncertain unless the load is the selected element.
						if (distributedLoad.getSelectionBounds(paintInfo, DistributedLoadSelectionType.JUST_THE_LEFT_HEAD).contains(point))
						{
							if (
								(previousPointAxisIsHorizontal &&
									Tools.areApproximatelyEqual(distributedLoad.getPoint1Y(), point.getY(), .001)) ||
								(previousPointAxisIsVertical &&
									Tools.areApproximatelyEqual(distributedLoad.getPoint1X(), point.getX(), .001))
							   )
							{
								snappedPaintableManager.putSnappedPaintable(distributedLoad, distributedLoad.getPoint1());
							}
						}
						if (distributedLoad.getSelectionBounds(paintInfo, DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD).contains(point))
						{
							if (
								(previousPointAxisIsHorizontal &&
									Tools.areApproximatelyEqual(distributedLoad.getPoint2Y(), point.getY(), .001)) ||
										(previousPointAxisIsVertical &&
											Tools.areApproximatelyEqual(distributedLoad.getPoint2X(), point.getX(), .001))
							   )
							{
								snappedPaintableManager.putSnappedPaintable(distributedLoad, distributedLoad.getPoint2());
							}
						}
					}
				}
				// With a single hit, or with the selected element among the hits, the cursor moves
				// to that snap point; with several other hits it stays put and the hits are
				// reported as uncertain.
				if (snappedPaintableManager.hasJustOneSnappedPaintable())
				{
					point = snappedPaintableManager.getFinalComputedPoint();
				}
				// Any hit ends the search, so groups added later are never tested once an earlier
				// group matched.
				if (snappedPaintableManager.hasSnappedPaintable())
				{
					break;
				}
			}
			// Uncertainty and targets are read before grid rounding, which changes only the point
			// and the flags.
			hasUncertainty = snappedPaintableManager.hasUncertainty();
			targetPaintables = snappedPaintableManager.getReallySnappedPaintables();
			// The grid snap distance is a project setting divided by the zoom factor, so it
			// shrinks in drawing units as the view zooms in; for example, 8 at zoom 2 gives 4.
			final double realCriticalDistance = getProject().getSnapToGridStep() / paintInfo.getZoomFactor();
			final double realGridStep = getProject().getGridSize();
			// Grid rounding is skipped when exactly one element was hit, because that snap point
			// takes precedence; only the flags are computed for it.
			if (snapToGrid)
			{
				if (targetPaintables.length != 1)
				{
					double x = point.getX();
					double y = point.getY();
					// Java's % keeps the sign of the dividend, so for negative coordinates the
					// rest is negative, and the rounding below uses Math.signum to step away from
					// zero.
					final double restOfX = x % realGridStep;
					final double restOfY = y % realGridStep;
					if (previousPointAxisIsHorizontal)
					{
						boolean xSet = false;
						// On a horizontal lock only x is free: it jumps to the left or right
						// canvas edge when within the snap distance, and XMax is tested on x as
						// XMin may have left it.
						if (Math.abs(x - getProject().getXMin()) < realCriticalDistance)
						{
							xSet = true;
							x = getProject().getXMin();
							pointOnXMin = true;
						}
						if (Math.abs(x - getProject().getXMax()) < realCriticalDistance)
						{
							xSet = true;
							x = getProject().getXMax();
							pointOnXMax = true;
						}
						// y came from the previous point and is not moved, so this flag only
						// records whether y already lies within .001 of a grid line.
						pointOnHorizontalGridArray =
								(Math.abs(y % realGridStep) < .001) || (Math.abs(y % realGridStep) > realGridStep - .001);
						if (xSet)
						{
							pointOnVerticalGridArray =
									(Math.abs(x % realGridStep) < .001) || (Math.abs(x % realGridStep) > realGridStep - .001);
						}
						else
						{
							// When the snap distance exceeds half a grid step every x is within
							// reach of some line, so x is always rounded to the nearest one.
							// Example with step 1: x = 2.7 gives rest .7 and becomes 2.7 + 1 - .7
							// = 3; x = -2.7 gives rest -.7 and becomes -3.
							if (realCriticalDistance > realGridStep / 2.0)
							{
								if (restOfX != 0.0)
								{
									if (Math.abs(restOfX) < realGridStep / 2.0)
									{
										x -= restOfX;
									}
									else
									{
										x += Math.signum(x) * realGridStep - restOfX;
									}
								}
								pointOnVerticalGridArray = true;
							}
							else
							{
								// Otherwise x moves only when the magnitude of its rest is within
								// the snap distance of the line on either side.
								if (restOfX != 0.0)
								{
									if (Math.abs(restOfX) < realCriticalDistance)
									{
										x -= restOfX;
										pointOnVerticalGridArray = true;
									}
									else if (Math.abs(restOfX) > realGridStep - realCriticalDistance)
									{
										x += Math.signum(x) * realGridStep - restOfX;
										pointOnVerticalGridArray = true;
									}
								}
							}
						}
					}
					else // previousPointAxisIsVertical
					{
						// On a vertical lock y is the free coordinate and is rounded by the same
						// rules as x above; x is kept from the previous point, so only its flags
						// are checked, with a .001 tolerance and no edge snapping.
						if (realCriticalDistance > realGridStep / 2.0)
						{
							if (restOfY != 0.0)
							{
								if (Math.abs(restOfY) < realGridStep / 2.0)
								{
									y -= restOfY;
								}
								else
								{
									y += Math.signum(y) * realGridStep - restOfY;
								}
							}
							pointOnHorizontalGridArray = true;
						}
						else
						{
							if (restOfY != 0.0)
							{
								if (Math.abs(restOfY) < realCriticalDistance)
								{
									y -= restOfY;
									pointOnHorizontalGridArray = true;
								}
								else if (Math.abs(restOfY) > realGridStep - realCriticalDistance)
								{
									y += Math.signum(y) * realGridStep - restOfY;
									pointOnHorizontalGridArray = true;
								}
							}
						}
						pointOnVerticalGridArray =
								(Math.abs(x % realGridStep) < .001) || (Math.abs(x % realGridStep) > realGridStep - .001);
						pointOnXMin = Math.abs(x - getProject().getXMin()) < .001;
						pointOnXMax = Math.abs(x - getProject().getXMax()) < .001;
					}
					point = new Point2D.Double(x, y);
				}
				else
				{
					// With one hit the snap point is kept as is, and each flag records whether it
					// already lies within .001 of a grid line or an edge.
					pointOnHorizontalGridArray =
							(Math.abs(point.getY() % realGridStep) < .001) || (Math.abs(point.getY() % realGridStep) > realGridStep - .001);
					pointOnVerticalGridArray =
							(Math.abs(point.getX() % realGridStep) < .001) || (Math.abs(point.getX() % realGridStep) > realGridStep - .001);
					pointOnXMin = Math.abs(point.getX() - getProject().getXMin()) < .001;
				pointOnXMax = Math.abs(point.getX() - getProject().getXMax()) < .001;
				}
			}
		}
		else
		{
			// Free branch: every element whose selection bounds contain the cursor is a hit, and
			// the snap point depends on the element type.
			final SnappedPaintableManager snappedPaintableManager = new SnappedPaintableManager();
			for (final Sequence<? extends Paintable> paintableSequence: paintables)
			{
				if (paintableSequence.getFirst() instanceof AbstractPoint)
				{
					for (final Paintable paintable_: paintableSequence)
					{
						final AbstractPoint abstractPoint = (AbstractPoint) paintable_;
						if (abstractPoint.getSelectionBounds(paintInfo).contains(point))
						{
							snappedPaintableManager.putSnappedPaintable(abstractPoint, abstractPoint);
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof Segment)
				{
					for (final Paintable paintable: paintableSequence)
					{
						final Segment segment = (Segment) paintable;
						if (paintable.getSelectionBounds(paintInfo).contains(point))
						{
							// With grid snapping, the segment's snap point comes from ToolUtils
							// and may be a SnappablePoint carrying grid flags, which are read back
							// below; otherwise it is the segment's nearest point to the cursor.
							if (snapToGrid)
							{
								snappedPaintableManager.putSnappedPaintable(segment,
								                                            ToolUtils.getSnappedPointOnSegment(getProject(), point, segment, paintInfo.getZoomFactor()));
							}
							else
							{
								snappedPaintableManager.putSnappedPaintable(segment, segment.getNearestPointOf(point));
							}
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof CompiledReinforcement)
				{
					for (final Paintable paintable: paintableSequence)
					{
						final CompiledReinforcement reinforcement = (CompiledReinforcement) paintable;
						if (reinforcement.getHeadSelectionBounds(paintInfo).contains(point))
						{
							snappedPaintableManager.putSnappedPaintable(reinforcement, reinforcement.getPoint());
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof RealLinearLoad)
				{
					for (final Paintable paintable: paintableSequence)
					{
						final RealLinearLoad linearLoad = (RealLinearLoad) paintable;
						if (linearLoad.getSelectionBounds(paintInfo, LinearLoadSelectionType.JUST_THE_HEAD).contains(point))
						{
							snappedPaintableManager.putSnappedPaintable(linearLoad, linearLoad.getPoint());
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof RealMoment)
				{
					for (final Paintable paintable: paintableSequence)
					{
						final RealMoment moment = (RealMoment) paintable;
						if (moment.getSelectionBounds(paintInfo).contains(point))
						{
							snappedPaintableManager.putSnappedPaintable(moment, moment.getPoint());
						}
					}
				}
				else if (paintableSequence.getFirst() instanceof RealDistributedLoad)
				{
					for (final Paintable paintable: paintableSequence)
					{
						final RealDistributedLoad distributedLoad = (RealDistributedLoad) paintable;
						if (distributedLoad.getSelectionBounds(paintInfo, DistributedLoadSelectionType.JUST_THE_LEFT_HEAD).contains(point))
						{
							snappedPaintableManager.putSnappedPaintable(distributedLoad, distributedLoad.getPoint1());
						}
						if (distributedLoad.getSelectionBounds(paintInfo, DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD).contains(point))
						{
							snappedPaintableManager.putSnappedPaintable(distributedLoad, distributedLoad.getPoint2());
						}
					}
				}
				if (snappedPaintableManager.hasJustOneSnappedPaintable())
				{
					point = snappedPaintableManager.getFinalComputedPoint();
				}
				if (snappedPaintableManager.hasSnappedPaintable())
				{
					break;
				}
			}
			hasUncertainty = snappedPaintableManager.hasUncertainty();
			targetPaintables = snappedPaintableManager.getReallySnappedPaintables();
			// Same scaling of the snap distance as in the locked branch.
			final double realCriticalDistance = getProject().getSnapToGridStep() / paintInfo.getZoomFactor();
			final double realGridStep = getProject().getGridSize();
			if (snapToGrid)
			{
				if (targetPaintables.length == 1)
				{
					if (targetPaintables[0] instanceof Segment) // in this case I need to refine the information about the computed point
					{
						// The stored point is looked up by element so its type can be checked;
						// when it is not a SnappablePoint, both grid flags stay false.
						final Point2D p = snappedPaintableManager.getComputedPointForPaintable(targetPaintables[0]);
						if (p instanceof SnappablePoint)
						{
							pointOnHorizontalGridArray = ((SnappablePoint) p).isOnHorizontalGrid();
							pointOnVerticalGridArray = ((SnappablePoint) p).isOnVerticalGrid();
						}
					}
					else
					{
						pointOnHorizontalGridArray =
								(Math.abs(point.getY() % realGridStep) < .001) || (Math.abs(point.getY() % realGridStep) > realGridStep - .001);
					pointOnVerticalGridArray =
							(Math.abs(point.getX() % realGridStep) < .001) || (Math.abs(point.getX() % realGridStep) > realGridStep - .001);
					}
					// Edge flags use only the .001 tolerance; a single snap point is never moved
					// onto an edge.
					pointOnXMin = Tools.areApproximatelyEqual(point.getX(), getProject().getXMin(), .001);
					pointOnXMax = Tools.areApproximatelyEqual(point.getX(), getProject().getXMax(), .001);
				}
				else // no target paintable or several of them
				{
					double x = point.getX();
					double y = point.getY();
					final double restOfX = x % realGridStep;
					final double restOfY = y % realGridStep;
					// With no hit or several, each coordinate is rounded on its own by the same
					// rules as the locked branch: always to the nearest line when the snap
					// distance exceeds half a step, otherwise only within the snap distance.
					if (realCriticalDistance > realGridStep / 2.0)
					{
						if (restOfX != 0.0)
						{
							if (Math.abs(restOfX) < realGridStep / 2.0)
							{
								x -= restOfX;
							}
							else
							{
								x += Math.signum(x) * realGridStep - restOfX;
							}
						}
						if (restOfY != 0.0)
						{
							if (Math.abs(restOfY) < realGridStep / 2.0)
							{
								y -= restOfY;
							}
							else
							{
								y += Math.signum(y) * realGridStep - restOfY;
							}
						}
						pointOnVerticalGridArray = true;
						pointOnHorizontalGridArray = true;
					}
					else
					{
						if (restOfX != 0.0)
						{
							if (Math.abs(restOfX) < realCriticalDistance)
							{
								x -= restOfX;
								pointOnVerticalGridArray = true;
							}
							else if (Math.abs(restOfX) > realGridStep - realCriticalDistance)
							{
								x += Math.signum(x) * realGridStep - restOfX;
								pointOnVerticalGridArray = true;
							}
						}
						else
						{
							// A zero rest means x already lies exactly on a grid line, so the flag
							// is set without moving it.
							pointOnVerticalGridArray = true;
						}
						if (restOfY != 0.0)
						{
							if (Math.abs(restOfY) < realCriticalDistance)
							{
								y -= restOfY;
								pointOnHorizontalGridArray = true;
							}
							else if (Math.abs(restOfY) > realGridStep - realCriticalDistance)
							{
								y += Math.signum(y) * realGridStep - restOfY;
								pointOnHorizontalGridArray = true;
							}
						}
						else
						{
							pointOnHorizontalGridArray = true;
						}
					}
					// Edge snapping runs after grid rounding and overrides x, so an edge within
					// the snap distance wins over a nearer grid line.
					if (Math.abs(x - getProject().getXMin()) < realCriticalDistance)
					{
						x = getProject().getXMin();
						pointOnXMin = true;
					}
					if (Math.abs(x - getProject().getXMax()) < realCriticalDistance)
					{
						x = getProject().getXMax();
						pointOnXMax = true;
					}
					point = new Point2D.Double(x, y);
				}
			}
		}
		// The result carries the final point, the grid and edge flags, which axis lock was
		// applied, whether the hit was ambiguous, and the hit elements as collected (empty when
		// none).
		return new MagnetizationResult1(
				point,
				pointOnHorizontalGridArray, pointOnVerticalGridArray, pointOnXMin, pointOnXMax,
				previousPointAxisIsHorizontal, previousPointAxisIsVertical,
				hasUncertainty, targetPaintables
		);
	}
	
	
	
	// Inner Classes
	private class SnappedPaintableManager
	{
		// Attributes
		private final List2<Paintable> snappedPaintables = new SmartList();
		/**
		 * Runs parallel to snappedPaintables: index i holds the snap point of the element at index
		 * i, and putSnappedPaintable keeps the two lists the same length.
		 */
		private final List2<Point2D> snappedPoints = new SmartList();
		
		
		
		// Methods
		private void putSnappedPaintable(final Paintable snappedPaintable, final Point2D computedPoint)
		{
			snappedPaintables.add(snappedPaintable);
			snappedPoints.add(computedPoint);
		}
		
		
		private boolean hasSnappedPaintable()
		{
			return !snappedPaintables.isEmpty();
		}
		
		
		/**
		 * True when the selected element is among the hits or exactly one point was recorded;
		 * getFinalComputedPoint returns non-null in exactly these cases, so callers check this
		 * first.
		 */
		private boolean hasJustOneSnappedPaintable()
		{
			final int index = snappedPaintables.indexOf(selectedPaintable);
			if (index == -1)
			{
				return snappedPoints.size() == 1;
			}
			return true;
		}
		
		
		/**
		 * Ambiguity means two or more recorded points with the selected element not among them;
		 * the two heads of one distributed load also count.
		 */
		private boolean hasUncertainty()
		{
			final int index = snappedPaintables.indexOf(selectedPaintable);
			if (index == -1)
			{
				return snappedPoints.size() >= 2;
			}
			return false;
		}
		
		
		/**
		 * When the selected element was hit, it replaces the whole list; otherwise every recorded
		 * element is returned in recording order, duplicates included.
		 */
		private Paintable[] getReallySnappedPaintables()
		{
			final int index = snappedPaintables.indexOf(selectedPaintable);
			if (index == -1)
			{
				return snappedPaintables.toArray(new Paintable[snappedPaintables.size()]);
			}
			return new Paintable[] {selectedPaintable};
		}
		
		
		/**
		 * indexOf finds the first entry, so a selected distributed load hit on both heads snaps to
		 * its first head point, which was recorded first.
		 */
		private Point2D getFinalComputedPoint()
		{
			final int index = snappedPaintables.indexOf(selectedPaintable);
			if (index == -1)
			{
				if (snappedPoints.size() == 1)
				{
					return snappedPoints.getFirst();
				}
				return null;
			}
			return snappedPoints.get(index);
		}
		
		
		/**
		 * Returns the point recorded first for the given element, or null when that element was
		 * not hit.
		 */
		private Point2D getComputedPointForPaintable(final Paintable paintable)
		{
			final int index = snappedPaintables.indexOf(paintable);
			if (index > -1)
			{
				return snappedPoints.get(index);
			}
			return null;
		}
	}
}
