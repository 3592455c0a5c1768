/*
 * Lets the user edit an existing distributed load on the drawing by dragging it: the whole load,
 * either head, or either tail, which sets that end's load value. When nothing is selected, or Ctrl
 * is held, a drag pans the view instead. A drag works in three stages that share the fields below:
 * processMouseDragged picks the part being dragged and keeps a snapped preview target up to date,
 * paint draws a dashed preview from that target, and processMouseDropped resets the fields and
 * records one edit with the undo manager. The same snapping order (a single project point, then a
 * single segment, then the grid) is applied during drag, wheel and drop, so the preview matches
 * what is committed. getCursorImage follows the same rules to choose a layered cursor that shows
 * what the pointer would snap to.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.DistributedLoadSelectionType;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.DistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.DistributedLoadLeftHeadModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadLeftTailModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadRightHeadModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadRightTailModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Implements Tool for RealDistributedLoad, so getSelectedPaintable on each context it receives is
 * already typed as a distributed load.
 */
public class DistributedLoadModificationTool implements Tool<RealDistributedLoad> {

  /**
   * Anchor of a load drag, in real coordinates. It is null while no load drag is in progress, and
   * drag, wheel, paint and cursor code all use that null as the "not dragging a load" test.
   */
  private Point2D startDragPoint;
  {
    // Both markers start null so the first drag event is treated as the start of a new gesture.
    startDragPoint = null;
    lastDragPoint = null;
  }
	
	/**
	 * Snapped target of the current load drag. processMouseDragged and processMouseWheelMoved
	 * write it and paint reads it, and it is only meaningful while startDragPoint is non-null.
	 */
	private Point2D endDragPoint = null;
	
	/**
	 * Which part of the load the current gesture moves. It is chosen once, on the first drag
	 * event, and cleared on drop.
	 */
	private DistributedLoadDragType dragType;


	/**
	 * Single, double and right clicks leave the load unchanged. This tool edits only through drag,
	 * drop, wheel and key events.
	 */
	public void processMouseClicked(ToolContext<RealDistributedLoad> toolContext) {
	}

	public void processMouseDoubleClicked(ToolContext<RealDistributedLoad> toolContext) {
	}

	public void processMouseRightClicked(ToolContext<RealDistributedLoad> toolContext) {
	}

	/**
	 * Component-space point of the previous event while panning. A non-null value marks the
	 * gesture as a pan, which tells processMouseDropped not to record an edit.
	 */
	private Point lastDragPoint;

	/**
	 * Runs on each drag event. It either pans the view or, for a load drag, fixes dragType and
	 * startDragPoint on the first event and then recomputes endDragPoint from the current pointer
	 * position.
	 */
	public synchronized void processMouseDragged(final ToolContext<RealDistributedLoad> toolContext) {
		// Panning applies only before a load drag has started (startDragPoint null), so pressing
		// Ctrl in the middle of a load drag does not turn it into a pan.
		if ((toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown())
				&& startDragPoint == null) {
			// On the first pan event there is no previous point, so the press location is used as
			// the starting reference.
			if (lastDragPoint == null)
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			// The pixel delta is divided by the zoom factor to get real units. For example, a
			// 30-pixel move at zoom 10 translates the view by 3.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint()
							.getX())
							/ toolContext.getPaintInfo().getZoomFactor(),
					(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint()
							.getY())
							/ toolContext.getPaintInfo().getZoomFactor());
			// The view moves by the delta since the previous event, not since the press, so the
			// reference point is advanced after each step.
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			return;
		}
		else if (startDragPoint == null) {
			// The press point is tested against the parts in a fixed order: left tail, right tail,
			// left head, right head, then the body. Where parts overlap, the earlier one wins.
			// getCursorImage uses the same order so its hint matches the part that gets picked.
			if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_LEFT_TAIL).contains(
					toolContext.getInitialPoint().getRealPoint())) {
				// For a tail drag the anchor is the tail's drawn position, which depends on the
				// current paint info (zoom).
				startDragPoint = toolContext.getSelectedPaintable().getLeftTailPoint(
						toolContext.getPaintInfo());
				dragType = DistributedLoadDragType.MODIFY_LEFT_TAIL;
			}
			else if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_RIGHT_TAIL).contains(
					toolContext.getInitialPoint().getRealPoint())) {
				startDragPoint = toolContext.getSelectedPaintable().getRightTailPoint(
						toolContext.getPaintInfo());
				dragType = DistributedLoadDragType.MODIFY_RIGHT_TAIL;
			}
			else if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_LEFT_HEAD).contains(
					toolContext.getInitialPoint().getRealPoint())) {
				// For a head drag the anchor is the head itself. Later head targets come directly
				// from the snapped pointer position.
				startDragPoint = toolContext.getSelectedPaintable().getPoint1();
				dragType = DistributedLoadDragType.MODIFY_LEFT_HEAD;
			}
			else if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD).contains(
					toolContext.getInitialPoint().getRealPoint())) {
				startDragPoint = toolContext.getSelectedPaintable().getPoint2();
				dragType = DistributedLoadDragType.MODIFY_RIGHT_HEAD;
			}
			else {
				// Pressing on the body anchors the drag at the point of the load nearest the
				// press. The load then moves by the pointer's offset from that anchor.
				startDragPoint = toolContext.getSelectedPaintable().getNearestPoint(
						toolContext.getInitialPoint().getRealPoint(), toolContext.getPaintInfo());
				dragType = DistributedLoadDragType.MOVE_ALL;
			}
		}
		// A MOVE_ALL drag snaps the position the left head would move to, not the pointer itself,
		// so an exact point or grid node lands under the head.
		if (dragType == DistributedLoadDragType.MOVE_ALL) {
			// Candidate head = point1 + (current - start). For example, point1 (0,0), start (1,0)
			// and current (3.2,0.1) give a candidate head of (2.2,0.1).
			Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable()
					.getPoint1X()
					- startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(),
					toolContext.getSelectedPaintable().getPoint1Y() - startDragPoint.getY()
							+ toolContext.getCurrentPoint().getRealPoint().getY());
			// Now, trying to snap the point to points or segments
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			// Collects every project point whose selection bounds contain the candidate head.
			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead))
					points.add(point);
			// Snapping to a point happens only when exactly one point matches. With two or more
			// matches, only grid snapping is tried, at the end of the chain.
			if (points.size() == 1)
				currentLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
			else if (points.isEmpty()) {
				// With no point hit, the segments containing the candidate are collected. Snapping
				// to a segment also requires exactly one match.
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments())
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
							currentLocationOfHead))
						segments.add(segment);
				// Grid snapping (when enabled and Alt is not held) is done along the segment
				// first. getNearestPointOf then projects the result back onto the segment, so the
				// head always ends on it.
				if (segments.size() == 1) {
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
								currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo()
										.getZoomFactor());
					// Applied even without grid snapping, so the head is pulled onto the segment
					// whenever exactly one segment is under it.
					currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
			}
			else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
						currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
			// Turns the snapped head back into a pointer-like target (head - point1 + start), so
			// endDragPoint - startDragPoint equals the head's move. In the example, a grid snap to
			// (2,0) gives endDragPoint (3,0), an offset of (2,0).
			endDragPoint = new Point2D.Double(currentLocationOfHead.getX()
					- toolContext.getSelectedPaintable().getPoint1X() + startDragPoint.getX(),
					currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPoint1Y()
							+ startDragPoint.getY());
		}
		else if (dragType == DistributedLoadDragType.MODIFY_LEFT_HEAD
				|| dragType == DistributedLoadDragType.MODIFY_RIGHT_HEAD) {
			// For head drags the pointer itself is snapped, with the same point, segment, grid
			// chain as above.
			Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
			// Trying to snap point
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
					points.add(point);
			if (points.size() == 1)
				currentLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
			else if (points.isEmpty()) {
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments())
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
						segments.add(segment);
				if (segments.size() == 1) {
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
								currentLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							currentLocation, toolContext.getPaintInfo().getZoomFactor());
			}
			else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
						toolContext.getPaintInfo().getZoomFactor());
			// endDragPoint holds the new head position directly.
			endDragPoint = currentLocation;
		}
		else {
			// Tail drags use only grid snapping, because a tail sets a load value rather than a
			// position on the geometry.
			Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
						toolContext.getPaintInfo().getZoomFactor());
			endDragPoint = currentLocation;
		}
	}

	/**
	 * Ends a gesture. A pan records nothing. A load drag records one undoable edit, built from the
	 * final pointer position with the same snapping as the preview.
	 */
	public void processMouseDropped(final ToolContext<RealDistributedLoad> toolContext) {
		// The gesture state is copied and cleared before any early return, so the next gesture
		// always starts fresh.
		Point2D tempStartDragPoint = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		DistributedLoadDragType tempDragType = dragType;
		dragType = null;
		// A non-null lastDragPoint means this gesture was a pan, and with no selection there is
		// nothing to edit. In both cases the method returns after clearing the pan marker.
		if (toolContext.getSelectedPaintable() == null || lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		lastDragPoint = null;
		// Regrouping the various cases in order to simplify the checks below
		boolean lengthChange;
		boolean startMovement;
		if (tempDragType == DistributedLoadDragType.MOVE_ALL) {
			lengthChange = false;
			startMovement = true;
		}
		else if (tempDragType == DistributedLoadDragType.MODIFY_LEFT_HEAD
				|| tempDragType == DistributedLoadDragType.MODIFY_RIGHT_HEAD) {
			lengthChange = false;
			startMovement = false;
		}
		else {
			lengthChange = true;
			startMovement = false;
		}
		// Repeats the head derivation and snapping of processMouseDragged with the final point, so
		// the committed position matches the last preview.
		if (startMovement) {
			Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPoint1X()
					- tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(),
					toolContext.getSelectedPaintable().getPoint1Y() - tempStartDragPoint.getY()
							+ toolContext.getFinalPoint().getRealPoint().getY());
			// Now, trying to snap the point to points or segments
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if (point.getSelectionBounds(toolContext.getPaintInfo())
						.contains(finalLocationOfHead))
					points.add(point);
			if (points.size() == 1)
				finalLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
			else if (points.isEmpty()) {
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments())
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
							finalLocationOfHead))
						segments.add(segment);
				if (segments.size() == 1) {
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(
								ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(),
								toolContext.getPaintInfo().getZoomFactor());
					finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
			}
			else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
						finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
			// The value returned by doo() on the new edit is what gets registered with the undo
			// manager. The head position is passed through ToolUtils.getFormattedPoint first.
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new DistributedLoadModificationEdit(toolContext.getSelectedPaintable(), ToolUtils
							.getFormattedPoint(finalLocationOfHead)).doo());
		}
		else {
			TalrenEdit edit;
			// Tail drop: the final point is only grid-snapped, as in the preview.
			if (lengthChange) {
				// Trying to snap point
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
							toolContext.getPaintInfo().getZoomFactor());
				// The load value comes from the head-to-pointer distance converted to pixels,
				// scaled by maxQ / pixelLength and projected onto the load direction. Example:
				// distance 2 at zoom 50 is 100 px; with pixel length 100 and maxQ 20 that gives
				// 20; cos 0 keeps it at 20. A drag at right angles gives 0, and a drag the
				// opposite way gives a negative value.
				if (tempDragType == DistributedLoadDragType.MODIFY_LEFT_TAIL) {
					// Projecting the dragged distance onto the load's current direction
					double newQ1 = toolContext.getSelectedPaintable().getPoint1().distance(finalLocation)
							* toolContext.getPaintInfo().getZoomFactor()
							/ ProjectUtils.getProject().getDistributedLoadPixelLength()
							* DistributedLoadUtils.getMaximumAbsoluteDistributedQ()
							* Math.cos(toolContext.getSelectedPaintable().getAngle() * Math.PI / 180
									- Tools.getAbsoluteAngle(toolContext.getSelectedPaintable().getPoint1(),
											finalLocation));
					// Only the left value changes. The heads and the other value stay as they are.
					edit = new DistributedLoadLeftTailModificationEdit(toolContext.getSelectedPaintable(),
							newQ1);
				}
				else {
					// Projecting the dragged distance onto the load's current direction
					double newQ2 = toolContext.getSelectedPaintable().getPoint2().distance(finalLocation)
							* toolContext.getPaintInfo().getZoomFactor()
							/ ProjectUtils.getProject().getDistributedLoadPixelLength()
							* DistributedLoadUtils.getMaximumAbsoluteDistributedQ()
							* Math.cos(toolContext.getSelectedPaintable().getAngle() * Math.PI / 180
									- Tools.getAbsoluteAngle(toolContext.getSelectedPaintable().getPoint2(),
											finalLocation));
					edit = new DistributedLoadRightTailModificationEdit(toolContext.getSelectedPaintable(),
							newQ2);
				}
			}
			else {
				// Trying to snap point
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				// Head drop: the same point, segment, grid snapping chain as in the head preview.
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation))
						points.add(point);
				if (points.size() == 1)
					finalLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
				else if (points.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for (Segment segment : ProjectUtils.getProject().getSegments())
						if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation))
							segments.add(segment);
					if (segments.size() == 1) {
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
							finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
									finalLocation, segments.getFirst(), toolContext.getPaintInfo()
											.getZoomFactor());
						finalLocation = segments.getFirst().getNearestPointOf(finalLocation);
					}
					else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
								finalLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
							toolContext.getPaintInfo().getZoomFactor());
				// The edit class is picked by which head was dragged. The other head stays fixed.
				if (tempDragType == DistributedLoadDragType.MODIFY_LEFT_HEAD)
					edit = new DistributedLoadLeftHeadModificationEdit(toolContext.getSelectedPaintable(),
							ToolUtils.getFormattedPoint(finalLocation));
				else
					edit = new DistributedLoadRightHeadModificationEdit(toolContext.getSelectedPaintable(),
							ToolUtils.getFormattedPoint(finalLocation));
			}
			// Exactly one edit is applied and registered per load drag.
			MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
		}
		// Reached after any committed edit, so the views reflect the change.
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * Scrolling up (negative rotation) zooms in by 1.1 per notch around the pointer. For example,
	 * -2 scales by 1.21. Scrolling down zooms out around the centre of the paint zone, so 3
	 * notches scale by 1/1.331 ≈ 0.751.
	 */
	public void processMouseWheelMoved(ToolContext<RealDistributedLoad> toolContext) {
		if (toolContext.getWheelRotation() < 0)
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, (-toolContext.getWheelRotation())), toolContext.getPoint().getComponentPoint());
		else {
			// For zoom out, the pivot is the middle of the paint zone rather than the pointer.
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1 / Math.pow(1.1, (toolContext.getWheelRotation())),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// When a load drag is in progress, endDragPoint is recomputed from the wheel event's point
		// with the same rules as processMouseDragged, so the preview keeps using a current target.
		if (startDragPoint != null) {
			if (dragType == DistributedLoadDragType.MOVE_ALL) {
				// Same head-offset derivation and snapping as the MOVE_ALL branch of
				// processMouseDragged.
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPoint1X()
						- startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
						toolContext.getSelectedPaintable().getPoint1Y() - startDragPoint.getY()
								+ toolContext.getPoint().getRealPoint().getY());
				// Now, trying to snap the point to points or segments
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead))
						points.add(point);
				if (points.size() == 1)
					locationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
				else if (points.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for (Segment segment : ProjectUtils.getProject().getSegments())
						if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead))
							segments.add(segment);
					if (segments.size() == 1) {
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
							locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
									locationOfHead, segments.getFirst(), toolContext.getPaintInfo()
											.getZoomFactor());
						locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
					}
					else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
								toolContext.getPaintInfo().getZoomFactor());
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
							toolContext.getPaintInfo().getZoomFactor());
				endDragPoint = new Point2D.Double(locationOfHead.getX()
						- toolContext.getSelectedPaintable().getPoint1X() + startDragPoint.getX(),
						locationOfHead.getY() - toolContext.getSelectedPaintable().getPoint1Y()
								+ startDragPoint.getY());
			}
			else if (dragType == DistributedLoadDragType.MODIFY_LEFT_HEAD
					|| dragType == DistributedLoadDragType.MODIFY_RIGHT_HEAD) {
				// Head drag: same snapping chain as the head branch of processMouseDragged.
				Point2D location = toolContext.getPoint().getRealPoint();
				// Trying to snap point
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
						points.add(point);
				if (points.size() == 1)
					location = points.getFirst() == null ? null : points.getFirst().getLocation();
				else if (points.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for (Segment segment : ProjectUtils.getProject().getSegments())
						if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
							segments.add(segment);
					if (segments.size() == 1) {
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
							location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
									location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
						location = segments.getFirst().getNearestPointOf(location);
					}
					else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
								toolContext.getPaintInfo().getZoomFactor());
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
							toolContext.getPaintInfo().getZoomFactor());
				endDragPoint = location;
			}
			else {
				// Tail drag: grid snapping only.
				Point2D location = toolContext.getPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
							toolContext.getPaintInfo().getZoomFactor());
				endDragPoint = location;
			}
		}
	}

	/**
	 * Deletes the selected load on Delete or Backspace. It returns true only when it acted and
	 * consumed the event, and false so that others can handle the key.
	 */
	public boolean processKeyEvent(ToolContext<RealDistributedLoad> toolContext) {
		// Before the main frame exists there is no undo manager to record a deletion in.
		if (!MainFrame.isMainFrameInitialized())
			return false;
		// Only an unmodified key press is accepted. Key releases, key-typed events and modified
		// combinations such as Shift+Delete are ignored.
		if ((toolContext.getKeyEvent().getKeyCode() != KeyEvent.VK_DELETE && toolContext.getKeyEvent()
				.getKeyCode() != KeyEvent.VK_BACK_SPACE)
				|| toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED
				|| toolContext.getKeyEvent().getModifiers() != 0
				|| toolContext.getSelectedPaintable() == null)
			return false;
		// The deletion goes through an edit, so it can be undone like drag changes.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new DistributedLoadDeletionEdit(toolContext.getSelectedPaintable()).doo());
		MainFrame.getMainFrame().updateAll();
		// Consumed so the same key press does not also act elsewhere.
		toolContext.getKeyEvent().consume();
		return true;
	}

	/**
	 * When a load becomes selected, the staging panel switches to the load node and a property
	 * panel for that load is shown.
	 */
	public void processSelection(ToolContext<RealDistributedLoad> toolContext) {
		MainFrame.getMainFrame().getStagingPanel().selectLoadNode(true);
		MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(new LoadPropertyPanel(toolContext
						.getSelectedPaintable())));
	}

	/**
	 * Returns the loads under the pointer, which may be an empty array.
	 */
	public RealDistributedLoad[] getSelectablePaintables(final ToolContext<RealDistributedLoad> toolContext) {
		// If the previous selection is still under the pointer, it is the only candidate, so the
		// selection stays on it even when other loads overlap there.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(
						toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			return new RealDistributedLoad[] { toolContext.getPreviouslySelectedPaintable() };
		// Otherwise every distributed load in the project whose selection bounds contain the
		// pointer is collected, in project order.
		List2<RealDistributedLoad> distributedLoads = new SmartList<RealDistributedLoad>();
		for (RealDistributedLoad distributedLoad : ProjectUtils.getProject().getLoads(
				RealDistributedLoad.class))
			if (distributedLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(
					toolContext.getPoint().getRealPoint()))
				distributedLoads.add(distributedLoad);
		return distributedLoads.toArray(new RealDistributedLoad[distributedLoads.size()]);
	}

	/**
	 * Only distributed loads stay selected when this tool is active.
	 */
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof RealDistributedLoad;
	}

	/**
	 * With Ctrl held, a drag pans and the selection is left unchanged. Before the main frame is
	 * initialized the answer is always true.
	 */
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return !MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown();
	}

	/**
	 * Draws a pointer marker at high zoom and, during a load drag, a dashed gray preview of the
	 * load: a line joining the two tails plus the legs. Tail drags also get a label with the new
	 * load value.
	 */
	public void paint(final ToolContext<RealDistributedLoad> toolContext) {
		final double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		Point2D realCoordinates;
		if (mousePosition != null) {
			realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo()
					.getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

			// Painting a small point
			if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2d) {
				// This runs only when the zoom factor exceeds 2000 (0.001 × zoom > 2), and draws a
				// faint red disc at the pointer.
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				// The width and height are twice the offset, so the disc is centred on the
				// pointer. Y is negated because drawing uses a flipped y axis.
				toolContext.getGraphics2D().fill(
						new Ellipse2D.Double(
								realCoordinates.getX() - 0.0011899999999999999,
								-realCoordinates.getY() - 0.0011899999999999999,
								0.0023799999999999997,
								0.0023799999999999997));
			}
		}
		else
			realCoordinates = null;
		// With no load drag there is no preview, so painting stops here. Otherwise the preview is
		// drawn with the dashed AdaptiveStroke set next.
		if (startDragPoint == null)
			return;
		// Painting line
		toolContext.getGraphics2D().setStroke(
				new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10,
						new float[] { 6, 6 }, 0, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);
		// The load is read from the paint info and cast, rather than taken from the context's
		// typed selection.
		final RealDistributedLoad selectedDistributedLoad = (RealDistributedLoad) toolContext.getPaintInfo()
				.getSelectedPaintable();
		if (dragType == DistributedLoadDragType.MOVE_ALL) {
			// Both heads are shifted by endDragPoint - startDragPoint. The y terms are negated to
			// match the flipped drawing axis.
			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X() - startDragPoint.getX()
					+ endDragPoint.getX(), -selectedDistributedLoad.getPoint1Y() + startDragPoint.getY()
					- endDragPoint.getY());
			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X()
					- startDragPoint.getX() + endDragPoint.getX(), -selectedDistributedLoad.getPoint2Y()
					+ startDragPoint.getY() - endDragPoint.getY());
			// Each tail lies Q × pixelLength / maxQ / zoom real units from its head, along the
			// load angle. This reverses the value formula used on drop. Example: Q 20, pixel
			// length 100, maxQ 20 and zoom 50 place it 2 units away.
			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX()
					+ selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI),
					newLeftHead.getY() - selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
					+ selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newRightHead.getY() - selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			// The line joining the two tails.
			toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
			// Each leg connects matching points on the head line and the tail line. getLegCount
			// sets how many are drawn.
			int legCount = DistributedLoadUtils.getLegCount(selectedDistributedLoad, toolContext
					.getPaintInfo());
			for (int i = 0; i < legCount; i++) {
				// The factor is i / 7, so i = 0 draws the leg at the left end and i = 7 draws it
				// at the right end.
				double factor = i / 7d;
				toolContext.getGraphics2D().draw(
						new Line2D.Double(Tools.getBarycenter(newLeftHead, 1 - factor, newRightHead, factor),
								Tools.getBarycenter(newLeftTail, 1 - factor, newRightTail, factor)));
			}
		}
		else if (dragType == DistributedLoadDragType.MODIFY_LEFT_HEAD) {
			// Only the left head follows the target. The right head and both values come from the
			// current load.
			Point2D newLeftHead = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X(),
					-selectedDistributedLoad.getPoint2Y());
			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX()
					+ selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newLeftHead.getY() - selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
					+ selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newRightHead.getY() - selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
			int legCount = DistributedLoadUtils.getLegCount(selectedDistributedLoad, toolContext
					.getPaintInfo());
			for (int i = 0; i < legCount; i++) {
				double factor = i / 7d;
				toolContext.getGraphics2D().draw(
						new Line2D.Double(Tools.getBarycenter(newLeftHead, 1 - factor, newRightHead, factor),
								Tools.getBarycenter(newLeftTail, 1 - factor, newRightTail, factor)));
			}
		}
		else if (dragType == DistributedLoadDragType.MODIFY_RIGHT_HEAD) {
			// Mirror of the left-head case: only the right head follows the target.
			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X(),
					-selectedDistributedLoad.getPoint1Y());
			Point2D newRightHead = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX()
					+ selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newLeftHead.getY() - selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
					+ selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newRightHead.getY() - selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
			int legCount = DistributedLoadUtils.getLegCount(selectedDistributedLoad, toolContext
					.getPaintInfo());
			for (int i = 0; i < legCount; i++) {
				double factor = i / 7d;
				toolContext.getGraphics2D().draw(
						new Line2D.Double(Tools.getBarycenter(newLeftHead, 1 - factor, newRightHead, factor),
								Tools.getBarycenter(newLeftTail, 1 - factor, newRightTail, factor)));
			}
		}
		else if (dragType == DistributedLoadDragType.MODIFY_LEFT_TAIL) {
			// The new left value uses the same projection formula as processMouseDropped, so the
			// preview tail sits where the committed value will put it.
			double newQ1 = selectedDistributedLoad.getPoint1().distance(endDragPoint)
					* toolContext.getPaintInfo().getZoomFactor()
					/ ProjectUtils.getProject().getDistributedLoadPixelLength()
					* DistributedLoadUtils.getMaximumAbsoluteDistributedQ()
					* Math.cos(selectedDistributedLoad.getAngle() * Math.PI / 180
							- Tools
									.getAbsoluteAngle(selectedDistributedLoad.getPoint1(), endDragPoint));
			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X(),
					-selectedDistributedLoad.getPoint1Y());
			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X(),
					-selectedDistributedLoad.getPoint2Y());
			// The left tail is placed from the previewed value, while the right tail keeps the
			// current value.
			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX() + newQ1
					* ProjectUtils.getProject().getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newLeftHead.getY() - newQ1
					* ProjectUtils.getProject().getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
					+ selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newRightHead.getY() - selectedDistributedLoad.getQ2() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
			int legCount = DistributedLoadUtils.getLegCount(selectedDistributedLoad, toolContext
					.getPaintInfo());
			for (int i = 0; i < legCount; i++) {
				double factor = i / 7d;
				toolContext.getGraphics2D().draw(
						new Line2D.Double(Tools.getBarycenter(newLeftHead, 1 - factor, newRightHead, factor),
								Tools.getBarycenter(newLeftTail, 1 - factor, newRightTail, factor)));
			}
		}
		else if (dragType == DistributedLoadDragType.MODIFY_RIGHT_TAIL) {
			// Mirror of the left-tail case for the right end.
			double newQ2 = selectedDistributedLoad.getPoint2().distance(endDragPoint)
					* toolContext.getPaintInfo().getZoomFactor()
					/ ProjectUtils.getProject().getDistributedLoadPixelLength()
					* DistributedLoadUtils.getMaximumAbsoluteDistributedQ()
					* Math.cos(selectedDistributedLoad.getAngle() * Math.PI / 180
							- Tools
									.getAbsoluteAngle(selectedDistributedLoad.getPoint2(), endDragPoint));
			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X(),
					-selectedDistributedLoad.getPoint1Y());
			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X(),
					-selectedDistributedLoad.getPoint2Y());
			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX()
					+ selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI),
					newLeftHead.getY() - selectedDistributedLoad.getQ1() * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			Point2D newRightTail = new Point2D.Double(newRightHead.getX() + newQ2
					* ProjectUtils.getProject().getDistributedLoadPixelLength()
					/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
					* Math.cos(selectedDistributedLoad.getAngle() / 180d * Math.PI),
					newRightHead.getY() - newQ2 * ProjectUtils.getProject()
							.getDistributedLoadPixelLength()
							/ DistributedLoadUtils.getMaximumAbsoluteDistributedQ() / zoomFactor
							* Math.sin(selectedDistributedLoad.getAngle() / 180d * Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
			int legCount = DistributedLoadUtils.getLegCount(selectedDistributedLoad, toolContext
					.getPaintInfo());
			for (int i = 0; i < legCount; i++) {
				double factor = i / 7d;
				toolContext.getGraphics2D().draw(
						new Line2D.Double(Tools.getBarycenter(newLeftHead, 1 - factor, newRightHead, factor),
								Tools.getBarycenter(newLeftTail, 1 - factor, newRightTail, factor)));
			}
		}
		// Drawing the distributed load value if appropriate
		if (realCoordinates != null
				&& (dragType == DistributedLoadDragType.MODIFY_LEFT_TAIL || dragType == DistributedLoadDragType.MODIFY_RIGHT_TAIL)) {
			// The current font is saved so it can be restored after the label is drawn in italics.
			Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			// The value is measured from the head on the side being dragged.
			Point2D referencePoint = dragType == DistributedLoadDragType.MODIFY_LEFT_TAIL ? selectedDistributedLoad
					.getPoint1()
					: selectedDistributedLoad.getPoint2();
			// The label repeats the projected-value formula and formats it with the project's
			// unit-system formatter and force unit.
			String info = "Q="
					+ PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject()).format(
							referencePoint.distance(endDragPoint)
									* toolContext.getPaintInfo().getZoomFactor()
									/ ProjectUtils.getProject().getDistributedLoadPixelLength()
									* DistributedLoadUtils.getMaximumAbsoluteDistributedQ()
									* Math.cos(selectedDistributedLoad.getAngle() * Math.PI / 180
											- Tools.getAbsoluteAngle(referencePoint, endDragPoint)))
					+ " " + ProjectUtils.getProject().getUnitSystem().getForceUnitString();
			// The label is offset 20 pixels right and down from the pointer; dividing by the zoom
			// factor keeps that offset constant on screen.
			toolContext.getGraphics2D().fill(
					new AdaptiveFontShape(info, realCoordinates.getX() + 20
							/ toolContext.getPaintInfo().getZoomFactor(), -realCoordinates.getY() + 20
							/ toolContext.getPaintInfo().getZoomFactor(),
							8d, AnchorLocation.TOP_LEFT_CENTERED,
							toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			// Restored so later painting on the same Graphics2D keeps the original font.
			toolContext.getGraphics2D().setFont(tempFont);
		}
	}

	/**
	 * Picks a move cursor with layered overlays that show what a click or drag would do right now:
	 * pan, snap to a point, segment or grid, or grab a particular part of a load.
	 */
	public BufferedImage getCursorImage(ToolContext<RealDistributedLoad> toolContext) {
		// During a pan, or when Ctrl is held before a load drag starts, the zoom-layered cursor is
		// shown to signal panning.
		if ((lastDragPoint != null
				|| (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
				&& startDragPoint == null)
			return Image.getImage("move_cursor.png",
					"zoom_layered_cursor.png");
		// During a load drag, the overlay describes where the dragged position would snap.
		if (startDragPoint != null) {
			// Trying to determine whether a point will be snapped to points/segments
			if (dragType == DistributedLoadDragType.MOVE_ALL) {
				// Same candidate head position as processMouseDragged, computed from the cursor's
				// current point.
				Point2D locationOfLeftHead = new Point2D.Double(toolContext.getSelectedPaintable()
						.getPoint1X()
						- startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
						toolContext.getSelectedPaintable().getPoint1Y() - startDragPoint.getY()
								+ toolContext.getPoint().getRealPoint().getY());
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfLeftHead))
						points.add(point);
				// Exactly one point under the head means it will snap there. Two or more points
				// show the plural overlay in the last branch.
				if (points.size() == 1)
					return Image.getImage("move_cursor.png",
							"point_layered_cursor.png");
				else if (points.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for (Segment segment : ProjectUtils.getProject().getSegments())
						if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
								locationOfLeftHead))
							segments.add(segment);
					// With a single segment and grid snapping active, the cursor also shows
					// whether the grid snap applies on that segment.
					if (segments.size() == 1) {
						// Trying whether the segment is also on the grid
						Segment segment = segments.getFirst();
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							double gridSize = ProjectUtils.getProject().getGridSize();
							// The segment counts as horizontal when both ends have y equal within
							// 0.001 and that y lies on a grid line. The remainder must be within
							// 0.001 of 0 or of gridSize; for example, with gridSize 0.5, y 1.9996
							// leaves 0.4996, which is above 0.499.
							if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2()
									.getY(), 0.001)
									&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math
											.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
								// Horizontal segment
								// Trying to know whether the point will be snapped to the grid too
								for (SnappablePoint snappablePoint : Tools.arrayAmong(
										ToolUtils.getAllSnappablePoints(segment),
										new Selector<SnappablePoint>() {
											// On a horizontal grid segment, only snappable points
											// that also lie on vertical grid lines matter.
											public boolean shouldSelect(SnappablePoint t) {
												return t.isOnVerticalGrid();
											}
										}))
									if (snappablePoint.isNear(locationOfLeftHead, toolContext
											.getPaintInfo().getZoomFactor()))
										return Image.getImage("move_cursor.png",
												"segment_layered_cursor.png",
												"grid_layered_cursor.png");
								// No such point is near, so only the horizontal grid overlay is
								// shown.
								return Image.getImage("move_cursor.png",
										"segment_layered_cursor.png",
										"horizontal_grid_layered_cursor.png");
							}
							else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment
									.getPoint2().getX(), 0.001)
									&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math
											.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
								// Vertical segment
								// Trying to know whether the point will be snapped to the grid too
								for (SnappablePoint snappablePoint : Tools.arrayAmong(
										ToolUtils.getAllSnappablePoints(segment),
										new Selector<SnappablePoint>() {
											// Vertical segment: only snappable points that also
											// lie on horizontal grid lines matter.
											public boolean shouldSelect(SnappablePoint t) {
												return t.isOnHorizontalGrid();
											}
										}))
									if (snappablePoint.isNear(locationOfLeftHead, toolContext
											.getPaintInfo().getZoomFactor()))
										return Image.getImage("move_cursor.png",
												"segment_layered_cursor.png",
												"grid_layered_cursor.png");
								return Image.getImage("move_cursor.png",
										"segment_layered_cursor.png",
										"vertical_grid_layered_cursor.png");
							}
							else {
								// Looking for the nearest snappable point
								// Oblique segment
								SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
								// Oblique segment: every snappable point of the segment near the
								// head is a candidate.
								List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
								for (SnappablePoint snappablePoint : snappablePoints)
									if (snappablePoint.isNear(locationOfLeftHead, toolContext.getPaintInfo()
											.getZoomFactor()))
										nearSnappablePoints.add(snappablePoint);
								// No candidate means only the segment snap applies. With one
								// candidate, its grid flags choose the overlay.
								if (nearSnappablePoints.isEmpty())
									return Image.getImage("move_cursor.png",
											"segment_layered_cursor.png");
								else if (nearSnappablePoints.size() == 1)
									if (nearSnappablePoints.getFirst().isOnHorizontalGrid())
										if (nearSnappablePoints.getFirst().isOnVerticalGrid())
											// We may be near to the grid
											return Image.getImage("move_cursor.png",
													"segment_layered_cursor.png",
													"grid_layered_cursor.png");
										else
											return Image.getImage("move_cursor.png",
													"segment_layered_cursor.png",
													"horizontal_grid_layered_cursor.png");
									else if (nearSnappablePoints.getFirst().isOnVerticalGrid())
										return Image.getImage("move_cursor.png",
												"segment_layered_cursor.png",
												"vertical_grid_layered_cursor.png");
									else
										return Image.getImage("move_cursor.png",
												"segment_layered_cursor.png");
								else {
									// Looking for the closest
									double distance = nearSnappablePoints.getFirst().distance(
											locationOfLeftHead);
									// With several candidates, a linear scan keeps the closest
									// one. Ties keep the earlier one.
									SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
									for (int i = 1; i < nearSnappablePoints.size(); i++) {
										SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
										double currentDistance = currentSnappablePoint.distance(locationOfLeftHead);
										if (currentDistance < distance) {
											distance = currentDistance;
											nearestSnappablePoint = currentSnappablePoint;
										}
									}
									if (nearestSnappablePoint.isOnHorizontalGrid())
										if (nearestSnappablePoint.isOnVerticalGrid())
											return Image.getImage("move_cursor.png",
													"segment_layered_cursor.png",
													"grid_layered_cursor.png");
										else
											return Image.getImage("move_cursor.png",
													"segment_layered_cursor.png",
													"horizontal_grid_layered_cursor.png");
									else if (nearestSnappablePoint.isOnVerticalGrid())
										return Image.getImage("move_cursor.png",
												"segment_layered_cursor.png",
												"vertical_grid_layered_cursor.png");
									else
										return Image.getImage("move_cursor.png",
												"segment_layered_cursor.png");
								}
							}
						}
						else
							return Image.getImage("move_cursor.png",
									"segment_layered_cursor.png");
					}
					else if (!segments.isEmpty())
						return Image.getImage("move_cursor.png",
								"segments_layered_cursor.png");
					else if (ProjectUtils.getProject().isSnapToGrid()
							&& MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
						// Nothing to snap to in the geometry, so the overlay reflects only the
						// grid check at the pointer.
						final boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils
								.getProject(), toolContext.getPoint().getRealPoint(), toolContext
								.getPaintInfo().getZoomFactor());
						// Element 0 selects the horizontal-grid overlay and element 1 the vertical
						// one. When both are true, the full grid overlay is used.
						if (pointNearTheGrid[0])
							if (pointNearTheGrid[1])
								return Image.getImage("move_cursor.png",
										"grid_layered_cursor.png");
							else
								return Image.getImage("move_cursor.png",
										"horizontal_grid_layered_cursor.png");
						else if (pointNearTheGrid[1])
							return Image.getImage("move_cursor.png",
									"vertical_grid_layered_cursor.png");
						else
							return Image.getImage("move_cursor.png");
					}
					else
						return Image.getImage("move_cursor.png");
				}
				else
					return Image.getImage("move_cursor.png",
							"points_layered_cursor.png");
			}
			else
			// Checking grid
			if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown()) {
				// Head and tail drags show only the grid state at the pointer.
				final boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
						toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
				if (pointNearTheGrid[0])
					if (pointNearTheGrid[1])
						return Image.getImage("move_cursor.png",
								"grid_layered_cursor.png");
					else
						return Image.getImage("move_cursor.png",
								"horizontal_grid_layered_cursor.png");
				else if (pointNearTheGrid[1])
					return Image.getImage("move_cursor.png",
							"vertical_grid_layered_cursor.png");
				else
					return Image.getImage("move_cursor.png");
			}
			else
				return Image.getImage("move_cursor.png");
		}
		// No drag in progress: hovering uses the same selection rule as getSelectablePaintables,
		// through a context built for that purpose.
		RealDistributedLoad[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(
				toolContext, true).buildForGetSelectablePaintables());
		// For a single load, the overlay names the part under the pointer, checked in the same
		// order processMouseDragged uses to pick the drag type.
		if (selectablePaintables.length == 1)
			if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_LEFT_TAIL).contains(
					toolContext.getPoint().getRealPoint()))
				return Image.getImage("move_cursor.png",
						"distributed_load_left_tail_move_layered_cursor.png");
			else if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_RIGHT_TAIL).contains(
					toolContext.getPoint().getRealPoint()))
				return Image.getImage("move_cursor.png",
						"distributed_load_right_tail_move_layered_cursor.png");
			else if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_LEFT_HEAD).contains(
					toolContext.getPoint().getRealPoint()))
				return Image.getImage("move_cursor.png",
						"distributed_load_left_head_move_layered_cursor.png");
			else if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(),
					DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD).contains(
					toolContext.getPoint().getRealPoint()))
				return Image.getImage("move_cursor.png",
						"distributed_load_right_head_move_layered_cursor.png");
			else
				return Image.getImage("move_cursor.png",
						"distributed_load_move_layered_cursor.png");
		else if (selectablePaintables.length >= 2)
			return Image.getImage("move_cursor.png",
					"distributed_loads_layered_cursor.png");
		else
			return Image.getImage("move_cursor.png");
	}

	/**
	 * Icon shown for this tool.
	 */
	public ImageIcon getIcon() {
		return Image.getIcon("move_distributed_load_icon.png");
	}

	/**
	 * Tooltip text looked up from the resource labels by key.
	 */
	public String getTooltip() {
		return Resource.getLabel("outil_modification_charge_repartie_tip");
	}

	/**
	 * This takes a Tool rather than Object, so it overloads Object.equals instead of overriding
	 * it. Any two instances of this tool compare equal.
	 */
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof DistributedLoadModificationTool;
	}

	/**
	 * No setup or teardown is needed when the tool is loaded or unloaded. Gesture state is reset
	 * by processMouseDropped.
	 */
	public void load() {
	}

	public void unload() {
	}

	public String getHelpString() {
		return "";
	}

}
