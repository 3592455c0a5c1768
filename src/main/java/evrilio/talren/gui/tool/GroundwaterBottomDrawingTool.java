/*
 * Tool for drawing and editing a stage's groundwater bottom points: clicks select or insert
 * points, drags move a selected point or pan the view, the wheel zooms, and Delete or Backspace
 * removes the selected point. Each change to the points goes through an undoable edit that is
 * applied with doo() and then registered with the main frame's undo manager. The three drag fields
 * are shared between processMouseDragged, processMouseDropped, processMouseWheelMoved, paint and
 * getCursorImage. A non-null startDragPoint means a point move is under way and switches paint
 * from the insertion preview to an arrow. A non-null lastDragPoint means the view is being panned.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardGroundwaterBottomPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.GroundwaterBottomPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.GroundwaterBottomPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointModificationEdit;

public class GroundwaterBottomDrawingTool implements Tool<GroundwaterBottomPoint> {

	/**
	 * Point being moved, set on the first drag event of a move and kept until the drop, so the
	 * arrow's origin stays fixed even if the selection changes mid-drag.
	 */
	private Vertex					startDragPoint			= null;
	/**
	 * Target of the current move: an existing point when exactly one lies under the cursor,
	 * otherwise a snapped free location; always set in the same call that sets startDragPoint.
	 */
	private Vertex					endDragPoint			= null;
	/**
	 * Component-space position of the previous pan event, so each pan step translates only by the
	 * increment since the last event.
	 */
	private Point					lastDragPoint			= null;

	public GroundwaterBottomDrawingTool() {
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}

	/**
	 * Does nothing while a point is selected; otherwise it selects an existing point that matches
	 * the (possibly snapped) location, or inserts a new one.
	 */
	@Override
	public void processMouseClicked(ToolContext<GroundwaterBottomPoint> toolContext) {
		if (toolContext.getSelectedPaintable() != null) return;

		Point2D location = toolContext.getPoint().getRealPoint();
		// Snapping applies only when the project enables it and Alt is not held; Alt gives a
		// temporary free placement.
		if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
			location = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
		// Matching is done through the point's own equals against the Point2D location, so an
		// exact hit selects that point instead of creating a duplicate.
		for (GroundwaterBottomPoint point : ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoints())
			if (((Object) point).equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(point);
				processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(point).buildForProcessSelection());
				MainFrame.getMainFrame().updateAll();
				return;
			}
		GroundwaterBottomPoint newGroundwaterBottomPoint = new StandardGroundwaterBottomPoint(ProjectUtils.getProject().getCurrentStage(), location.getX(), location.getY());
		// Insertion index comes from the abscissa-order algorithm over the current points, so the
		// new point is placed among them rather than simply appended.
		MainFrame.getMainFrame().getUndoManager()
				.addEdit(new GroundwaterBottomPointAdditionEdit(newGroundwaterBottomPoint, ProjectUtils.getProject().getCurrentStage(), IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM
						.determinateIndex(newGroundwaterBottomPoint, ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoints())).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newGroundwaterBottomPoint);
		// The property panel is swapped for one bound to the current stage so the new point can be
		// edited right away.
		MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(new GroundwaterBottomPropertyPanel(ProjectUtils.getProject().getCurrentStage())));
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDoubleClicked(ToolContext<GroundwaterBottomPoint> toolContext) {}

	@Override
	public void processMouseRightClicked(ToolContext<GroundwaterBottomPoint> toolContext) {}

	/**
	 * Synchronized because it reads and writes the drag fields that paint and the wheel handler
	 * also use.
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<GroundwaterBottomPoint> toolContext) {
		// By operator precedence this reads (selection and no Ctrl) or move already started, so
		// pressing Ctrl mid-move keeps moving instead of switching to panning.
		if (toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown() || startDragPoint != null) {
			if (startDragPoint == null) startDragPoint = toolContext.getSelectedPaintable();
			GroundwaterBottomPoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(GroundwaterBottomPoint.class).setPoint(toolContext.getCurrentPoint())
					.setPaintInfo(toolContext.getPaintInfo()).buildForGetSelectablePaintables());
			// Exactly one point under the cursor makes it the target, so the arrow ends on that
			// point rather than on a snapped grid location.
			if (selectablePaintables.length == 1) endDragPoint = selectablePaintables[0];
			else {
				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
				endDragPoint = new VertexPoint(currentLocation);
			}
		}
		else {
			// Panning: the first event starts from the press position, then the translation is the
			// component delta divided by the zoom factor, e.g. a 20 pixel move at zoom 10 pans 2
			// real units.
			if (lastDragPoint == null) lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
					(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		}
	}

	@Override
	public void processMouseDropped(ToolContext<GroundwaterBottomPoint> toolContext) {
		// The drag fields are cleared first so the arrow disappears whatever branch follows.
		endDragPoint = null;
		startDragPoint = null;

		// A move is committed only when a point is selected and no pan took place; otherwise only
		// the pan state is reset.
		if (toolContext.getSelectedPaintable() != null && lastDragPoint == null) {
			lastDragPoint = null;
			GroundwaterBottomPoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(GroundwaterBottomPoint.class).setPoint(toolContext.getFinalPoint())
					.setPaintInfo(toolContext.getPaintInfo()).buildForGetSelectablePaintables());
			// Dropping onto exactly one point (including the dragged point itself) cancels the
			// move.
			if (selectablePaintables.length == 1) return;
			Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				finalLocation = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
				// With snapping, a target equal to an existing point is rejected so two points
				// never share a snapped location.
				for (GroundwaterBottomPoint groundwaterBottomPoint : ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoints())
					if (((Object) groundwaterBottomPoint).equals(finalLocation)) return;
			}
			MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointModificationEdit(toolContext.getSelectedPaintable(), finalLocation).doo());
			MainFrame.getMainFrame().updateAll();
		}
		else lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ToolContext<GroundwaterBottomPoint> toolContext) {
		// Negative rotation zooms in by 1.1 per notch around the cursor (two notches give 1.21);
		// positive rotation zooms out by the inverse around the panel centre.
		if (toolContext.getWheelRotation() < 0) MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// Zooming changes which real location lies under the cursor, so a move in progress
		// recomputes its target the same way as processMouseDragged.
		if (startDragPoint != null) {
			GroundwaterBottomPoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(GroundwaterBottomPoint.class).setPoint(toolContext.getPoint())
					.setPaintInfo(toolContext.getPaintInfo()).buildForGetSelectablePaintables());
			if (selectablePaintables.length == 1) endDragPoint = selectablePaintables[0];
			else {
				Point2D currentLocation = toolContext.getPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
				endDragPoint = new VertexPoint(currentLocation);
			}
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<GroundwaterBottomPoint> toolContext) {
		if (!MainFrame.isMainFrameInitialized()) return false;
		// Only an unmodified key press with a selection deletes; key releases and Ctrl or Shift
		// combinations fall through and return false.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0 && toolContext.getSelectedPaintable() != null) {
			GroundwaterBottomPoint groundwaterBottomPoint = toolContext.getSelectedPaintable();
			MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointDeletionEdit(groundwaterBottomPoint, ProjectUtils.getProject().getCurrentStage()).doo());
			MainFrame.getMainFrame().updateAll();
			// Consuming the event and returning true stop the key from being handled again
			// elsewhere.
			toolContext.getKeyEvent().consume();
			return true;
		}
		return false;
	}

	@Override
	public void processSelection(ToolContext<GroundwaterBottomPoint> toolContext) {
		// The selection is forwarded only when the current property panel belongs to this tool;
		// any other panel is left as is.
		if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof GroundwaterBottomPropertyPanel)) return;
		((GroundwaterBottomPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedGroundwaterBottomPoint(toolContext.getSelectedPaintable());
	}

	@Override
	public GroundwaterBottomPoint[] getSelectablePaintables(ToolContext<GroundwaterBottomPoint> toolContext) {
		// A previously selected point under the cursor wins alone, so among overlapping points the
		// selected one keeps being grabbed and the result has length 1.
		if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			return new GroundwaterBottomPoint[] { toolContext.getPreviouslySelectedPaintable() };
		// Otherwise every point whose selection bounds contain the cursor is collected in stage
		// order; the array is empty when none match.
		List2<GroundwaterBottomPoint> groundwaterBottomPoints = new SmartList<GroundwaterBottomPoint>();
		for (GroundwaterBottomPoint groundwaterBottomPoint : ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoints())
			if (groundwaterBottomPoint.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) groundwaterBottomPoints.add(groundwaterBottomPoint);
		return groundwaterBottomPoints.toArray(new GroundwaterBottomPoint[groundwaterBottomPoints.size()]);
	}

	/**
	 * Only groundwater bottom points stay selected while this tool is active.
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof GroundwaterBottomPoint;
	}

	/**
	 * Returning false under Ctrl keeps the current selection, matching the drag handler, where
	 * Ctrl turns a drag into a pan.
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) return false;
		return true;
	}

	@Override
	public void paint(ToolContext<GroundwaterBottomPoint> toolContext) {
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		// Above a zoom factor of 2000 a faint red disc marks the cursor's real position; its
		// offsets are half its size, so it is centred there.
		if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2 && mousePosition != null) {
			toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
			Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
			Point2D position = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			// Y is negated here and in every drawing below because drawing coordinates run with y
			// flipped relative to the project's coordinates.
			toolContext.getGraphics2D().fill(new Ellipse2D.Double(position.getX() - 0.0011899999999999999, -position.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
		}

		// No move under way: draws the insertion preview for the hovered location.
		if (startDragPoint == null) {
			if (mousePosition == null) return;
			if (ProjectUtils.getProject().getCurrentStage() == null) return;
			// With no existing points there are no neighbours to link, so no preview is drawn.
			if (ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPointCount() == 0) return;
			Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
			Point2D location = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
			// Hovering exactly over an existing point selects it, unless it is already selected,
			// and skips the creation preview.
			for (GroundwaterBottomPoint point : ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoints())
				if (((Object) point).equals(location)) {
					if (toolContext.getSelectedPaintable() != point) {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(point);
						processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(point).buildForProcessSelection());
						MainFrame.getMainFrame().updateAll();
					}
					return;
				}
			// Dashed preview of the segments linking the point to be created to its neighbours
			GroundwaterBottomPoint newGroundwaterBottomPoint = new StandardGroundwaterBottomPoint(ProjectUtils.getProject().getCurrentStage(), location.getX(), location.getY());
			// The same index algorithm as the click handler keeps the preview consistent with
			// where the click would insert.
			int index = IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newGroundwaterBottomPoint, ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoints());
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[]{ 6.0f, 6.0f }, 0.0f, true, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.GRAY);
			// The previous neighbour sits at index - 1 and the next at index, the slot the new
			// point would push right; e.g. index 2 among three points links to points 1 and 2.
			if (index > 0) {
				GroundwaterBottomPoint previousPoint = ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoint(index - 1);
				toolContext.getGraphics2D().draw(new Line2D.Double(location.getX(), -location.getY(), previousPoint.getX(), -previousPoint.getY()));
			}
			// At index equal to the count the new point would be last, so only the left segment is
			// drawn.
			if (index < ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPointCount()) {
				GroundwaterBottomPoint nextPoint = ProjectUtils.getProject().getCurrentStage().getGroundwaterBottomPoint(index);
				toolContext.getGraphics2D().draw(new Line2D.Double(location.getX(), -location.getY(), nextPoint.getX(), -nextPoint.getY()));
			}
		}
		else {
			// Arrow from the dragged point to its target location
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.BLACK);
			// Shaft of the arrow, from the dragged point to its target.
			toolContext.getGraphics2D().draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));
			// The two head strokes leave the target at 30 degrees (PI/6) either side of this
			// angle.
			double absoluteAngle = Tools.getAbsoluteAngle(endDragPoint.getPoint2D(), startDragPoint.getPoint2D());
			double distance = startDragPoint.distance(endDragPoint.getPoint2D());
			// Head size is capped by clamping to 50 / zoom and then dividing by 2.5 and by 3, so
			// it never exceeds about 6.7 screen pixels; e.g. at zoom 10 a 100 unit drag clamps to
			// 5 and gives a head length of about 0.67.
			distance = Tools.restrict(distance, 0.0, 50 / toolContext.getPaintInfo().getZoomFactor()) / 2.5;
			toolContext.getGraphics2D().draw(
					new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3 * Math.cos(absoluteAngle + Math.PI / 6), -endDragPoint.getY() - distance
							/ 3 * Math.sin(absoluteAngle + Math.PI / 6)));
			toolContext.getGraphics2D().draw(
					new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3 * Math.cos(absoluteAngle - Math.PI / 6), -endDragPoint.getY() - distance
							/ 3 * Math.sin(absoluteAngle - Math.PI / 6)));
		}
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<GroundwaterBottomPoint> toolContext) {
		// The drawing and move cursors apply when not panning and Ctrl is not held, or while a
		// move is under way; otherwise the pan/zoom cursor is returned.
		if ((lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) {
			// One point under the cursor gives a single-point move overlay; two or more give the
			// multiple-point overlay.
			GroundwaterBottomPoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			if (selectablePaintables.length == 1) return Image.getImage("move_cursor.png", "groundwater_bottom_point_layered_cursor.png");
			if (selectablePaintables.length >= 2) return Image.getImage("move_cursor.png", "groundwater_bottom_points_layered_cursor.png");
			if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
				// The magnetization analysis picks an overlay showing which snap targets are
				// active, checked in order: x min, then x max, then the horizontal and vertical
				// grids.
				MagnetizationResult2 magnetizationResult = ToolUtils.analyzeMagnetization(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
				// Each nested else binds to the nearest if, so for instance x min with the
				// horizontal grid gives the combined overlay and x min alone gives the x min
				// overlay.
				if (magnetizationResult.isMagnetizedOnXMin()) if (magnetizationResult.isMagnetizedOnHorizontalGrid())
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_and_horizontal_grid_layered_cursor.png");
				else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_layered_cursor.png");
				else if (magnetizationResult.isMagnetizedOnXMax()) if (magnetizationResult.isMagnetizedOnHorizontalGrid())
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_and_horizontal_grid_layered_cursor.png");
				else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_layered_cursor.png");
				else if (magnetizationResult.isMagnetizedOnHorizontalGrid()) if (magnetizationResult.isMagnetizedOnVerticalGrid()) return Image.getImage(startDragPoint != null ? "move_cursor.png"
						: "draw_cursor.png", "grid_layered_cursor.png");
				else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "horizontal_grid_layered_cursor.png");
				else if (magnetizationResult.isMagnetizedOnVerticalGrid())
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "vertical_grid_layered_cursor.png");
				else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
			}
			else return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
		}
		// Reached while panning, or when Ctrl is held before any move has started.
		return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_groundwater_bottom_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_fond_nappe_tip");
	}

	/**
	 * Any instance of this tool counts as equal, so tools are compared by type only.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof GroundwaterBottomDrawingTool;
	}

	@Override
	public void load() {}

	@Override
	public void unload() {}

	@Override
	public String getHelpString() {
		return "";
	}
}
