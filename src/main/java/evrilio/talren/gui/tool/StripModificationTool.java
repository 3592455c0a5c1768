/*
 * Edits a strip directly on the canvas: dragging either moves the whole strip by its head or moves
 * only its tail, and a Ctrl-drag, or a drag with no strip selected, pans the view instead. While
 * dragging, processMouseDragged and processMouseWheelMoved keep startDragPoint, endDragPoint and
 * dragType up to date, and paint draws them as a preview. processMouseDropped clears that state
 * and applies the result as an undoable edit. A moved head is pulled onto a segment when exactly
 * one segment's selection bounds contain it, and is snapped to the grid when snapping is on and
 * Alt is not held; getCursorImage repeats the same tests to pick layered cursor images.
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

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StripSelectionType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.StripDeletionEdit;
import evrilio.talren.gui.undo.StripModificationEdit;
import evrilio.talren.gui.undo.StripTailModificationEdit;

public class StripModificationTool implements Tool<RealStrip> {

	/**
	 * startDragPoint is the point grabbed on the strip, in real coordinates, and stays null unless
	 * a strip drag is in progress; endDragPoint is where that grabbed point currently lands after
	 * snapping and segment constraints.
	 */
	private Point2D startDragPoint, endDragPoint = null;
	/**
	 * Component-pixel position of the previous panning step; it is non-null only while a pan is
	 * running, which is how processMouseDropped tells a pan apart from a strip drag.
	 */
	private Point lastDragPoint;
	/**
	 * Chosen on the first drag event of a strip drag and read only while startDragPoint is
	 * non-null.
	 */
	private StripDragType dragType;

	/**
	 * Both drag anchors start out null, so the first drag event decides between a strip drag and a
	 * pan.
	 */
	public StripModificationTool() {
		startDragPoint = lastDragPoint = null;
	}

	/**
	 * Clicks have no effect in this tool; all of its editing happens through drags, the wheel and
	 * keys.
	 */
	public void processMouseClicked(ToolContext<RealStrip> toolContext) {
	}

	public void processMouseDoubleClicked(ToolContext<RealStrip> toolContext) {
	}

	public void processMouseRightClicked(ToolContext<RealStrip> toolContext) {
	}
	
	@Override
	public synchronized void processMouseDragged(ToolContext<RealStrip> toolContext) {
		// Java reads this as (selected && !Ctrl) || started, so a strip drag can only begin
		// without Ctrl, but once begun it carries on even if Ctrl is pressed mid-drag; every other
		// case pans.
		if (toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown() || startDragPoint != null) {
			if (startDragPoint == null) {
				// If the press landed inside the tail's bounds, the drag retargets the tail and
				// anchors on the current tail point; otherwise the press is projected onto the
				// head-to-tail line, so the strip keeps its offset from the cursor while it moves.
				if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), StripSelectionType.JUST_THE_TAIL).contains(toolContext.getInitialPoint().getRealPoint())) {
					startDragPoint = toolContext.getSelectedPaintable().getTailPoint();
					dragType = StripDragType.MODIFY_TAIL;
				}
				else {
					startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint(), toolContext.getInitialPoint().getRealPoint());
					dragType = StripDragType.MOVE_ALL;
				}
			}
			
			if (dragType == StripDragType.MOVE_ALL) {
				// Candidate head = head + (cursor - grab point); for example, head (2,1), grab
				// (3,1) and cursor (5,4) give a head at (4,4).
				Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(),
				                                                   toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());
				// Collects every segment whose selection bounds contain the candidate head, so the
				// code can tell no segment, one segment and an ambiguous overlap apart.
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment :  ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
						segments.add(segment);
					}
				}
				if (segments.size() == 1) {//if the point is located on only one segment
					// With one segment, the grid snap is taken along that segment, and the result
					// is then projected onto the segment anyway, so the head always lies on it.
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
				}
				// Turns the constrained head back into the grab point's position (head' - head +
				// grab), which is the form paint and the wheel handler use; continuing the
				// example, (4,4) - (2,1) + (3,1) gives (5,4).
				endDragPoint = new Point2D.Double(currentLocationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(),
			                                      currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
			}
			else {
				// A tail drag puts the tail on the cursor itself, with no segment constraint.
				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
		}
		else {
			// The first pan step measures from the press point, and later steps measure from the
			// previous event, so each translate call applies only the new movement.
			if (lastDragPoint == null) {
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			// Pixel deltas are divided by the zoom to get real units; a 50 px move at zoom 25
			// shifts the view by 2.
			MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
			                                                       (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		}
	}

	@Override
	public void processMouseDropped(ToolContext<RealStrip> toolContext) {
		// The drag state is copied and then cleared before the commit, so paint and getCursorImage
		// stop showing the preview, and the copies still carry the values needed below.
		Point2D tempStartDragPoint = startDragPoint;
		endDragPoint = startDragPoint = null;
		StripDragType tempDragType = dragType;
		dragType = null;
		// A commit happens only when a strip is selected and no pan was running; a pan only resets
		// its anchor.
		if (toolContext.getSelectedPaintable() != null && lastDragPoint == null) {
			lastDragPoint = null;
			if (tempDragType == StripDragType.MOVE_ALL) {
				// The final head is worked out again from the release point, rather than reusing
				// endDragPoint, using the same segment and grid rules as the drag.
				Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(),
					                                              toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment :  ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
						segments.add(segment);
					}
				}
				if (segments.size() == 1) {//if the point is located on only one segment
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
				}
				// getFormattedPoint is applied to the final head before the edit; the edit is
				// executed by doo() and its result is handed to the undo manager.
				MainFrame.getMainFrame().getUndoManager().addEdit(new StripModificationEdit(toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
			}
			else {
				// The release point goes through only the grid snap, the same way the tail preview
				// does.
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				// The tail is stored as a length and an angle: the length is the distance from
				// head to release point (a head at (0,0) and a point at (3,4) give 5), and the
				// radian angle from getAbsoluteAngle is converted to degrees, so π/2 becomes 90.
				MainFrame.getMainFrame().getUndoManager().addEdit(new StripTailModificationEdit(toolContext.getSelectedPaintable(), toolContext.getSelectedPaintable().getPoint().distance(finalLocation), Tools.getAbsoluteAngle(finalLocation, toolContext.getSelectedPaintable().getPoint()) * 180 / Math.PI).doo());
			}
			// Refreshes the whole frame so views and panels show the changed strip.
			MainFrame.getMainFrame().updateAll();
		}
		else {
			// Ends a pan, so the next drag decides again between panning and a strip drag.
			lastDragPoint = null;
		}
	}

	public void processMouseWheelMoved(ToolContext<RealStrip> toolContext) {
		// Scrolling up zooms in by 1.1 per notch about the cursor (rotation -2 gives 1.21);
		// scrolling down zooms out by the inverse about the panel centre (rotation 3 gives about
		// 0.751).
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// Zooming changes both the real point under the cursor and the zoom-dependent snap
		// tolerance, so a drag in progress works out its preview again with the same rules as
		// processMouseDragged, using the wheel event's point.
		if (startDragPoint != null) {
			if (dragType == StripDragType.MOVE_ALL) {
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
					                                        toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment :  ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				if (segments.size() == 1) {//if the point is located on only one segment
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
				}
				
				endDragPoint = new Point2D.Double(locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(),
				                                  locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
			}
			else {
				Point2D location = toolContext.getPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
				}
				endDragPoint = location;
			}
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<RealStrip> toolContext) {
		// Before the main frame exists, no key is handled.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// Only an unmodified press of Delete or Backspace with a strip selected goes on; anything
		// else returns false and leaves the event unconsumed.
		if (!((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0) || toolContext.getSelectedPaintable() == null) {
			return false;
		}
		// Deletion goes through an undoable edit, as drag commits do, and then the frame is
		// refreshed.
		MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(toolContext.getSelectedPaintable()).doo());
		MainFrame.getMainFrame().updateAll();
		// Consuming the event and returning true marks the key as handled here.
		toolContext.getKeyEvent().consume();
		return true;
	}

	@Override
	public void processSelection(ToolContext<RealStrip> toolContext) {
		// Selecting a strip brings up the reinforcement node and shows a reinforcement property
		// panel for that strip.
		MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable())));
	}

	@Override
	public RealStrip[] getSelectablePaintables(ToolContext<RealStrip> toolContext) {
		// If the strip already selected still contains the point, it alone is returned, so a press
		// on overlapping strips keeps the current selection instead of switching.
		if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new RealStrip[] { toolContext.getPreviouslySelectedPaintable() };
		}
		List2<RealStrip> strips = new SmartList<RealStrip>();
		// Otherwise the result is every strip whose selection bounds contain the point, in project
		// order, or an empty array when none do.
		for (RealStrip strip :  ProjectUtils.getProject().getReinforcements(RealStrip.class)) {
			if (strip.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				strips.add(strip);
			}
		}
		return strips.toArray(new RealStrip[strips.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only strips stay selected while this tool is active.
		return paintable instanceof RealStrip;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Holding Ctrl keeps the selection unchanged when a drag starts, which matches Ctrl-drag
		// panning in processMouseDragged; before the frame is initialized, the selection is always
		// updated.
		return !MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown();
	}

	@Override
	public void paint(ToolContext<RealStrip> toolContext) {
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		Point2D realCoordinates = null;
		// The mouse position is null when the cursor is outside the panel, and then neither the
		// dot nor the label is drawn.
		if (mousePosition != null) {
			realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			// The faint red dot appears only above a zoom of 2000 (0.001 × zoom > 2); its width is
			// twice the offset, so it is centred on the cursor, and y is negated because drawing
			// space has y pointing down.
			if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
			}
		}
		// Nothing more is drawn unless a strip drag is in progress.
		if (startDragPoint == null) {
			return;
		}
		// The preview line is dashed and grey, so it stands apart from the real strip.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10F, new float[] { 6, 6 }, 0, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);
		RealStrip selectedStrip = (RealStrip)toolContext.getPaintInfo().getSelectedPaintable();
		// Dividing by the zoom keeps the head marker a constant size on screen; at zoom 10 the
		// radius is 0.35 in real units.
		double radius = 3.5 / toolContext.getPaintInfo().getZoomFactor();
		if (dragType == StripDragType.MOVE_ALL) {
			// New head = head + end - grab, with y negated for drawing; the tail is set back from
			// it by length and angle in degrees, so length 2 at angle 0 puts the tail 2 units to
			// the left of the head.
			Point2D newHead = new Point2D.Double(selectedStrip.getPointX() - startDragPoint.getX() + endDragPoint.getX(), -selectedStrip.getPointY() + startDragPoint.getY() - endDragPoint.getY());
			Point2D newTail = new Point2D.Double(newHead.getX() - selectedStrip.getLength() * Math.cos(selectedStrip.getAngle() / 180 * Math.PI), newHead.getY() + selectedStrip.getLength() * Math.sin(selectedStrip.getAngle() / 180 * Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
			// The head circle is drawn with a solid stroke, unlike the dashed line.
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo())); // solid
			toolContext.getGraphics2D().draw(new Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
		}
		else {
			// During a tail drag the head stays where it is, and only the line to the new tail is
			// previewed.
			Point2D head = new Point2D.Double(selectedStrip.getPointX(), -selectedStrip.getPointY());
			Point2D newTail = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
			toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
		}
		// The length and angle label is shown only during a tail drag, and only while the cursor
		// is in the panel.
		if (realCoordinates == null || dragType != StripDragType.MODIFY_TAIL) {
			return;
		}
		// The current font is saved so that the italic label font can be restored afterwards.
		Font tempFont = toolContext.getGraphics2D().getFont();
		toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
		// The label uses the same distance and degree conversion as the tail commit in
		// processMouseDropped, so it shows the values the drop will store when the cursor has not
		// moved since the last update.
		String info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.format(selectedStrip.getPoint().distance(endDragPoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
		info += ", ";
		info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.format(Tools.getAbsoluteAngle(endDragPoint, selectedStrip.getPoint()) * 180 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
		// The label sits 20 pixels right of and below the cursor, converted to real units by
		// dividing by the zoom.
		toolContext.getGraphics2D().fill(new AdaptiveFontShape(info,
		                                              realCoordinates.getX() + 20 / toolContext.getPaintInfo().getZoomFactor(),
		                                              -realCoordinates.getY() + 20 / toolContext.getPaintInfo().getZoomFactor(),
		                                              8,
		                                              AnchorLocation.TOP_LEFT_CENTERED,
		                                              toolContext.getGraphics2D(),
		                                              toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setFont(tempFont);
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<RealStrip> toolContext) {
		// While panning, or while Ctrl is held with no strip drag, the pan cursor is shown.
		if ((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png"); // panning image
		}
		else if (startDragPoint != null) {
			if (dragType == StripDragType.MOVE_ALL) {
				// The head is worked out with the same formula and segment test as
				// processMouseDragged, so the cursor matches where the head will go.
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
					                                        toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment :  ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				if (segments.size() == 1) {//if the point is located on only one segment
					Segment segment = segments.getFirst();
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						double gridSize = ProjectUtils.getProject().getGridSize();
						// The segment is horizontal and lies on a grid line; the absolute
						// remainder is tested near 0 and near gridSize to allow for rounding, so
						// with a grid of 0.5, y = 1.4999 leaves 0.4999 and counts as on the grid.
						if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1e-3) && (Math.abs(segment.getPoint1().getY() % gridSize) < 1e-3 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 1e-3)) {
							// On such a segment only points that also sit on a vertical grid line
							// can raise it to the full grid cursor; otherwise the horizontal grid
							// cursor is shown.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() { public boolean shouldSelect(SnappablePoint t) { return t.isOnVerticalGrid(); } } );
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						}
						else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1e-3) && (Math.abs(segment.getPoint1().getX() % gridSize) < 1e-3 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 1e-3)) {
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() { public boolean shouldSelect(SnappablePoint t) { return t.isOnHorizontalGrid(); } } );
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						}
						else {
							// For any other segment, every snappable point near the head is
							// gathered: with none, the plain segment cursor is shown; with one,
							// its grid flags decide; with several, the nearest one decides.
							SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
							List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									nearSnappablePoints.add(snappablePoint);
								}
							}
							if (nearSnappablePoints.isEmpty()) {
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							}
							else if (nearSnappablePoints.size() == 1) {
								if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
									if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
									else {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
									}
								}
								else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}
								else {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
								}
							}
							double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
							SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
							// The scan starts at index 1 because the first point is the starting
							// candidate; the strict < keeps the earliest point when two are
							// equally close.
							for (int i = 1 ; i < nearSnappablePoints.size(); ++i) {
								SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
								double currentDistance = currentSnappablePoint.distance(locationOfHead);
								if (currentDistance < distance) { 
									distance = currentDistance;
									nearestSnappablePoint = currentSnappablePoint;
								}
							}
							if (nearestSnappablePoint.isOnHorizontalGrid()) {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
								else {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							}
							else if (nearestSnappablePoint.isOnVerticalGrid()) {
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else {
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							}
						}
					}
					else {
						return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
					}
				}
				else if (segments.size() >= 2) {
					return Image.getImage("move_cursor.png", "segments_layered_cursor.png"); // move image + segments image
				}

				// With no segment under the head, free grid proximity is shown: flag 0 selects the
				// horizontal grid image, flag 1 the vertical one, and both together the full grid
				// image.
				if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
						}
						else {
							return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					}
					else if (pointNearTheGrid[1]) {
						return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
					}
					else {
						return Image.getImage("move_cursor.png");
					}
				}
				else {
					return Image.getImage("move_cursor.png");
				}
			}
			else {
				// During a tail drag the cursor reflects grid proximity of the raw cursor point,
				// as the tail preview does.
				if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
						}
						else {
							return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					}
					else if (pointNearTheGrid[1]) {
						return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
					}
					else {
						return Image.getImage("move_cursor.png");
					}
				}
				else {
					return Image.getImage("move_cursor.png");
				}
			}
		}
		else {
			// When idle, the cursor previews what a press here would do, using the same selection
			// lookup and the same tail-bounds test that processMouseDragged uses to choose the
			// drag type.
			RealStrip[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			if (selectablePaintables.length == 1) {
				if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), StripSelectionType.JUST_THE_TAIL).contains(toolContext.getPoint().getRealPoint())) {
					return Image.getImage("move_cursor.png", "strip_tail_move_layered_cursor.png");
				}
				else {
					return Image.getImage("move_cursor.png", "strip_move_layered_cursor.png"); // move image + strip image
				}
			}
			else if (selectablePaintables.length >= 2) {
				// Several strips under the cursor give a plural-strip cursor.
				return Image.getImage("move_cursor.png", "strips_layered_cursor.png"); // move image + strips image
			}
			else {
				return Image.getImage("move_cursor.png");
			}
		}
	}

	public ImageIcon getIcon() {
		return Image.getIcon("move_strip_icon.png");
	}

	@Override
	public String getTooltip() {
		// The tooltip text comes from the resource labels under this key.
		return Resource.getLabel("outil_modification_bande_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any two instances count as the same tool, whatever their drag state.
		return anotherTool instanceof StripModificationTool;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}

	@Override
	public String getHelpString() {
		// The tool has no help text.
		return "";
	}
}
