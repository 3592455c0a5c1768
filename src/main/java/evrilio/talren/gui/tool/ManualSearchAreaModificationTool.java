/*
 * Lets the user place the current situation's manual search area by clicking, pan the view by
 * dragging and zoom with the wheel. A click resolves its target by checking for a single project
 * point under the mouse, then a single segment (projected onto it after an optional grid snap),
 * then the grid. It records the result as an undoable edit. getCursorImage repeats the same point,
 * segment and grid tests to layer icons that preview which attraction a click would apply. Drag
 * state lives in lastDragPoint, set by the first drag event and cleared on drop.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ManualSearchAreaLocationModificationEdit;

public class ManualSearchAreaModificationTool implements Tool<NullPaintable> {
	/**
	 * Component-space position of the previous drag event; null when no drag is in progress, which
	 * also stops getCursorImage from forcing the move cursor.
	 */
	private Point	lastDragPoint	= null;

	@Override
	public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
		// Model coordinates rather than component pixels, since the location is tested against
		// selection bounds and stored as the new area location.
		Point2D location = toolContext.getPoint().getRealPoint();

		// Is the user pointing at a point? If so, we will attract the circle on
		// this point.
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		// Each point whose selection bounds, sized by the current paint info, contain the click is
		// collected; only a single hit attracts the location, while two or more overlapping points
		// fall through to a plain grid snap.
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
				points.add(point);
		}
		if (points.size() == 1)
			location = points.getFirst() == null ? null : points.getFirst().getLocation();
		// Else let's see if the user is pointing to a segment. If so, we will
		// attract the circle on it.
		else if (points.isEmpty()) {
			// Same hit test for segments, reached only when no point was hit.
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
					segments.add(segment);
			}
			// With two or more segments hit, as with none, only the grid snap below applies;
			// holding Alt turns off grid snapping in this and every other branch.
			if (segments.size() == 1) {
				// If we are here, no precise point has been clicked, but maybe
				// a segment has. If yes, we snap to the grid first.
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location,
							segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
				// Then we get the projection of the obtained point on the
				// segment.
				location = segments.getFirst().getNearestPointOf(location);
			}
			// Finally we check if the grid is activated, if so, then we snap
			// the point on it.
			else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
						toolContext.getPaintInfo().getZoomFactor());
		}
		// Else we only snap to the grid if we can
		else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
			location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
					toolContext.getPaintInfo().getZoomFactor());

		// At last we add the undoable edit, and update everything.
		MainFrame.getMainFrame().getUndoManager()
				.addEdit(new ManualSearchAreaLocationModificationEdit(ProjectUtils.getProject().getCurrentStage()
						.getCurrentSituation(), location).doo());
		// Repaints after the edit built above has been run through doo() and handed to the undo
		// manager.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {}

	@Override
	public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
		// A right click goes through the same path as a left click, with the context rebuilt by
		// ToolContextBuilder for the click handler.
		processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
	}

	@Override
	public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
		// On the first drag event the press position serves as the previous point, so the first
		// translation covers the whole distance moved since the press.
		if (lastDragPoint == null)
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		// Pans by the pixel delta since the previous event divided by the zoom factor, turning
		// screen distance into model distance: at zoom 2, a 10-pixel move to the right translates
		// by 5.
		MainFrame.getMainFrame().getGraphicalPanel()
				.translate(
						(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
								/ toolContext.getPaintInfo().getZoomFactor(),
						(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
								/ toolContext.getPaintInfo().getZoomFactor());
		// Storing this event's position makes the next call translate only by the new increment,
		// not the cumulative drag.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<NullPaintable> toolContext) {
		// Ends the drag, so the next drag restarts from its own initial point.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
		// Negative rotation zooms in around the mouse position: rotation -2 scales by 1.1 squared,
		// 1.21.
		if (toolContext.getWheelRotation() < 0) // Going up
			MainFrame.getMainFrame().getGraphicalPanel()
					.scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		else { // Going down
			// Non-negative rotation zooms out around the centre of the paint zone instead of the
			// mouse, by the inverse factor: rotation 2 scales by 1/1.21, about 0.826, and rotation
			// 0 scales by 1.0.
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel()
					.scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
							new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
		return false;
	}

	@Override
	public void load() {}

	@Override
	public void unload() {}

	@Override
	public void processSelection(ToolContext<NullPaintable> toolContext) {}

	@Override
	public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {
		// Nothing is offered for selection; the array is always empty.
		return new NullPaintable[0];
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return false;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}

	@Override
	public void paint(ToolContext<NullPaintable> toolContext) {}

	@Override
	public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
		// Dragging, or Ctrl held once the main frame exists, shows the move and zoom cursor before
		// any snapping preview is considered.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

		// The remaining tests follow processMouseClicked's order, so the layered icons reflect the
		// attraction a click at this position would produce; several points give the points layer.
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				points.add(point);
		}
		if (points.size() == 1)
			return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
		else if (points.isEmpty()) {
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint()
						.getRealPoint()))
					segments.add(segment);
			}
			// Exactly one segment: the extra layer shows whether the click would also fall on grid
			// lines along it.
			if (segments.size() == 1) {
				Segment segment = segments.getFirst();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					// The modulus test accepts a coordinate within 0.001 of a multiple of gridSize
					// from either side: with gridSize 10, y = 19.9995 leaves 9.9995, above 9.999,
					// so it counts as on the grid; Math.abs makes negative coordinates behave the
					// same way.
					double gridSize = ProjectUtils.getProject().getGridSize();
					// Special case: the segment lies on the
					// horizontal grid
					if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
							&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1()
									.getY() % gridSize) > gridSize - 0.001)) {
						// On a horizontal grid line every position already lies on the horizontal
						// grid, so only snappable points that also sit on the vertical grid can
						// turn the cursor into the full grid icon.
						SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
								new Selector<SnappablePoint>() {
									@Override
									public boolean shouldSelect(SnappablePoint t) {
										return t.isOnVerticalGrid();
									}
								});
						for (SnappablePoint snappablePoint : snappablePoints)
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
									.getZoomFactor()))
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
						// No such point is within reach of the mouse, so only the horizontal grid
						// applies.
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
								"horizontal_grid_layered_cursor.png");
					}
					// Special case: the segment lies on the
					// vertical grid
					else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
							&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1()
									.getX() % gridSize) > gridSize - 0.001)) {
						// Mirror of the horizontal case with the axes swapped.
						SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
								new Selector<SnappablePoint>() {
									@Override
									public boolean shouldSelect(SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});
						for (SnappablePoint snappablePoint : snappablePoints)
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
									.getZoomFactor()))
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
								"vertical_grid_layered_cursor.png");
					}
					// General case: search for gridsnappable points
					SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
					// General case: collect each snappable point of the segment that is within
					// snapping reach of the mouse at the current zoom.
					List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
					for (SnappablePoint snappablePoint : snappablePoints)
						if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
								.getZoomFactor()))
							nearSnappablePoints.add(snappablePoint);
					// With no nearby snappable point only the segment layer is shown; a single one
					// picks its layer from its own grid flags.
					if (nearSnappablePoints.isEmpty())
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					else if (nearSnappablePoints.size() == 1) {
						if (nearSnappablePoints.getFirst().isOnHorizontalGrid())
							if (nearSnappablePoints.getFirst().isOnVerticalGrid())
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
							else
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"horizontal_grid_layered_cursor.png");
						else if (nearSnappablePoints.getFirst().isOnVerticalGrid())
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						else
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					} else {
						// Several candidates: a linear scan keeps the closest, and because the
						// comparison is strict a tie keeps the earlier point in list order.
						double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
						SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
						for (int i = 1; i < nearSnappablePoints.size(); i++) {
							SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
							double currentDistance = currentSnappablePoint.distance(toolContext.getPoint()
									.getRealPoint());
							if (currentDistance < distance) {
								distance = currentDistance;
								nearestSnappablePoint = currentSnappablePoint;
							}
						}
						if (nearestSnappablePoint.isOnHorizontalGrid())
							if (nearestSnappablePoint.isOnVerticalGrid())
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
							else
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"horizontal_grid_layered_cursor.png");
						else if (nearestSnappablePoint.isOnVerticalGrid())
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						else
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				} else
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
			} else if (!segments.isEmpty())
				return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
			else if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown()) {
				// Index 0 is read as nearness to the horizontal grid and index 1 as nearness to
				// the vertical grid; both true selects the combined grid layer.
				boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext
						.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
				if (pointNearTheGrid[0]) {
					if (pointNearTheGrid[1])
						return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
					else
						return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
				} else {
					if (pointNearTheGrid[1])
						return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
					else
						return Image.getImage("draw_cursor.png");
				}
			} else
				return Image.getImage("draw_cursor.png");
		} else
			return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_manual_search_area_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_zone_recherche_manuelle_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any instance of this class counts as equal to any other, whatever its drag state.
		return anotherTool instanceof ManualSearchAreaModificationTool;
	}

	@Override
	public String getHelpString() {
		return "";
	}
}
