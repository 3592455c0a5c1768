/*
 * Lets the user add, select, move and delete groundwater points of the project's current stage,
 * and pan and zoom the graphical panel. A click on empty space either selects an existing point at
 * the (possibly grid-snapped) location or inserts a new one at an index chosen by abscissa order.
 * A drag that starts on a selected point records start and end vertices, which paint draws as an
 * arrow, and the drop turns them into a modification edit. Other drags pan the view and are
 * tracked through lastDragPoint. Each change is an edit run with doo() and registered with the
 * main frame's undo manager, followed by updateAll().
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
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.GroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.GroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterPointModificationEdit;

public class GroundwaterDrawingTool implements Tool<GroundwaterPoint> {

	/**
	 * startDragPoint is the point being moved and is non-null only while a move drag is in
	 * progress. endDragPoint is where the arrow currently ends: either an existing point under the
	 * cursor or a plain VertexPoint at the snapped location. Both are cleared on drop.
	 */
	private Vertex startDragPoint, endDragPoint = null;

	/**
	 * Component (pixel) position of the previous pan event. It is non-null only while the view is
	 * being panned, which is how processMouseDropped and getCursorImage tell a pan from a point
	 * move.
	 */
	private Point lastDragPoint;

	public GroundwaterDrawingTool() {
		super();
		startDragPoint = null;
		lastDragPoint = null;
	}

	@Override
	public void processMouseClicked(ToolContext<GroundwaterPoint> toolContext) {
		// The click only acts when the context carries no selected paintable.
		if (toolContext.getSelectedPaintable() == null) {
			Point2D location = toolContext.getPoint().getRealPoint();
			// Snapping applies only when the project has snap-to-grid on and Alt is not held, so
			// Alt gives free placement. The same rule is repeated in the drag, drop, wheel and
			// paint paths, so the preview matches the result.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils
						.getProject(), location, toolContext.getPaintInfo()
						.getZoomFactor());
			}
			// If the target location matches an existing point through that point's equals, the
			// click selects it instead of creating a duplicate, updates the property panel and
			// stops.
			for (GroundwaterPoint point : ProjectUtils.getProject()
					.getCurrentStage().getGroundwaterPoints()) {
				if (((Object) point).equals(location)) {
					MainFrame.getMainFrame().getGraphicalPanel()
							.setSelectedPaintable(point);
					this.processSelection(ToolContextBuilder
							.builder(toolContext).setSelectionSource(
									SelectionSource.MOUSE_CLICKED)
							.setSelectedPaintable(point)
							.buildForProcessSelection());
					MainFrame.getMainFrame().updateAll();
					return;
				}
			}
			// The new point is built first so the abscissa-order algorithm can compute its
			// insertion index among the current stage's points. The addition edit runs immediately
			// through doo(), and what doo() returns is registered for undo.
			GroundwaterPoint newGroundwaterPoint = new StandardGroundwaterPoint(
					ProjectUtils.getProject().getCurrentStage(), location.getX(),
					location.getY(), 0);
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new GroundwaterPointAdditionEdit(
							newGroundwaterPoint,
							ProjectUtils.getProject().getCurrentStage(),
							IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM
									.determinateIndex(
											newGroundwaterPoint,
											ProjectUtils.getProject()
													.getCurrentStage()
													.getGroundwaterPoints()))
							.doo());

			// Selecting the new point and installing a fresh GroundwaterPropertyPanel makes the
			// panel show the point just created.
			MainFrame.getMainFrame().getGraphicalPanel()
					.setSelectedPaintable(newGroundwaterPoint);
			MainFrame.getMainFrame().setPropertyPanel(
					new UnconditionalPropertyPanelChangeAction(
							new GroundwaterPropertyPanel(ProjectUtils
									.getProject().getCurrentStage())));

			MainFrame.getMainFrame().updateAll();
		}
	}

	@Override
	public void processMouseDoubleClicked(
			ToolContext<GroundwaterPoint> toolContext) {
		// Nothing to do there.
	}

	@Override
	public void processMouseRightClicked(
			ToolContext<GroundwaterPoint> toolContext) {
		// Nothing to do there.
	}

	@Override
	public synchronized void processMouseDragged(
			ToolContext<GroundwaterPoint> toolContext) {
		// && binds tighter than ||. So this branch runs either when a point is selected and Ctrl
		// is up (start of a move), or when a move has already begun, even if Ctrl is pressed
		// later. Every other drag pans.
		if (toolContext.getSelectedPaintable() != null
				&& !MainFrame.getMainFrame().isCtrlDown() || startDragPoint != null) {
			// Create a dragged line.
			if (startDragPoint == null) {
				// The first drag event fixes the start vertex; later events only update the end.
				startDragPoint = toolContext.getSelectedPaintable();
			}
			GroundwaterPoint[] selectablePaintables = this
					.getSelectablePaintables(ToolContextBuilder.builder(GroundwaterPoint.class)
							.setPoint(toolContext.getCurrentPoint())
							.setPaintInfo(toolContext.getPaintInfo())
							.buildForGetSelectablePaintables());
			// Exactly one point under the cursor makes the arrow end on that point. Zero or
			// several hits fall back to the (snapped) cursor location.
			if (selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				Point2D currentLocation = toolContext.getCurrentPoint()
						.getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown()) {
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(
							ProjectUtils.getProject(), currentLocation,
							toolContext.getPaintInfo().getZoomFactor());
				}
				endDragPoint = new VertexPoint(currentLocation);
			}
			// Returning here keeps a point move from also panning the view.
			return;
		} else if (lastDragPoint == null) {
			// On the first pan event, start from the press position so the first translation
			// covers the whole movement so far.
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// The pixel delta since the previous event is divided by the zoom factor to get a
		// translation in real units. For example, a 30-pixel move at zoom 10 translates by 3.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint()
						.getComponentPoint().getX())
						/ toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint()
						.getComponentPoint().getY())
						/ toolContext.getPaintInfo().getZoomFactor());
		// Storing the current position makes each later event translate only by its own increment.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<GroundwaterPoint> toolContext) {
		// The drag state is cleared first so the arrow disappears whichever path returns below.
		endDragPoint = null;
		startDragPoint = null;
		// With no selection, or when lastDragPoint shows a pan was running, the drop only ends the
		// pan.
		if (toolContext.getSelectedPaintable() == null
				|| lastDragPoint != null) {
			// The user was dragging the center screen.
			lastDragPoint = null;
			return;
		}
		// The user finished to modify a point.
		lastDragPoint = null;
		GroundwaterPoint[] selectablePaintables = this
				.getSelectablePaintables(ToolContextBuilder.builder(GroundwaterPoint.class)
						.setPoint(toolContext.getFinalPoint())
						.setPaintInfo(toolContext.getPaintInfo())
						.buildForGetSelectablePaintables());
		// Dropping onto exactly one existing point leaves the moved point where it was instead of
		// stacking two points.
		if (selectablePaintables.length == 1) {
			return;
		}
		Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
		if (ProjectUtils.getProject().isSnapToGrid()
				&& !MainFrame.getMainFrame().isAltDown()) {
			finalLocation = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils
					.getProject(), finalLocation, toolContext.getPaintInfo()
					.getZoomFactor());
			// With snapping on, the snapped target may land on an existing point, and in that case
			// the move is abandoned. Without snapping this check is skipped.
			for (GroundwaterPoint groundwaterPoint : ProjectUtils.getProject()
					.getCurrentStage().getGroundwaterPoints()) {
				if (((Object) groundwaterPoint).equals(finalLocation)) {
					return;
				}
			}
		}
		// The modification edit moves the selected point to the final location and is registered
		// for undo.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new GroundwaterPointModificationEdit(toolContext
						.getSelectedPaintable(), finalLocation).doo());
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseWheelMoved(
			ToolContext<GroundwaterPoint> toolContext) {
		// Negative rotation zooms in around the cursor by 1.1 per notch, so two notches give 1.21.
		// Positive rotation zooms out by the inverse factor around the centre of the paint zone.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, -toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo()
					.getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1 / Math.pow(1.1, toolContext.getWheelRotation()),
					new Point(panelDimension.width / 2,
							panelDimension.height / 2));
		}
		// Zooming changes which real location lies under the cursor, so during a move the arrow
		// end is recomputed the same way processMouseDragged does it.
		if (startDragPoint != null) {
			// Create a dragged line.
			GroundwaterPoint[] selectablePaintables = this
					.getSelectablePaintables(ToolContextBuilder.builder(GroundwaterPoint.class)
							.setPoint(toolContext.getPoint())
							.setPaintInfo(toolContext.getPaintInfo())
							.buildForGetSelectablePaintables());
			if (selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				Point2D currentLocation = toolContext.getPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown()) {
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(
							ProjectUtils.getProject(), currentLocation,
							toolContext.getPaintInfo().getZoomFactor());
				}
				endDragPoint = new VertexPoint(currentLocation);
			}
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<GroundwaterPoint> toolContext) {
		// Before the main frame exists, no key is handled.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// Only an unmodified press of Delete or Backspace with a selected point deletes it.
		// Anything else returns false as not handled.
		if ((toolContext.getKeyEvent().getKeyCode() != KeyEvent.VK_DELETE && toolContext
				.getKeyEvent().getKeyCode() != KeyEvent.VK_BACK_SPACE)
				|| toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED
				|| toolContext.getKeyEvent().getModifiers() != 0
				|| toolContext.getSelectedPaintable() == null) {
			return false;
		}
		GroundwaterPoint groundwaterPoint = toolContext.getSelectedPaintable();
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new GroundwaterPointDeletionEdit(groundwaterPoint,
						ProjectUtils.getProject().getCurrentStage()).doo());
		MainFrame.getMainFrame().updateAll();
		// The event is consumed so it is not processed further, and true reports it as handled.
		toolContext.getKeyEvent().consume();
		return true;
	}

	@Override
	public void processSelection(ToolContext<GroundwaterPoint> toolContext) {
		// The selection is passed to the property panel only when the current panel is a
		// GroundwaterPropertyPanel; otherwise nothing happens.
		if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof GroundwaterPropertyPanel)) {
			return;
		}
		((GroundwaterPropertyPanel) MainFrame.getMainFrame()
				.getPropertyPanel()).setSelectedGroundwaterPoint(toolContext
				.getSelectedPaintable());
	}

	@Override
	public GroundwaterPoint[] getSelectablePaintables(
			ToolContext<GroundwaterPoint> toolContext) {
		// The previously selected point wins whenever the cursor lies within its selection bounds,
		// so overlapping points cannot take over the selection. This case always returns a
		// single-element array.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable().
						getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new GroundwaterPoint[] { toolContext
					.getPreviouslySelectedPaintable() };
		}
		// Otherwise every point of the current stage whose selection bounds contain the cursor is
		// collected. The result may be empty or hold several points, and callers treat a length of
		// exactly 1 as a hit.
		List2<GroundwaterPoint> groundwaterPoints = new SmartList<GroundwaterPoint>();
		for (GroundwaterPoint groundwaterPoint : ProjectUtils.getProject()
				.getCurrentStage().getGroundwaterPoints()) {
			if (groundwaterPoint.getSelectionBounds(toolContext.getPaintInfo())
							.contains(toolContext.getPoint().getRealPoint())) {
				groundwaterPoints.add(groundwaterPoint);
			}
		}
		return groundwaterPoints.toArray(new GroundwaterPoint[groundwaterPoints
				.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only groundwater points stay selected while this tool is active.
		return paintable instanceof GroundwaterPoint;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Holding Ctrl keeps the selection unchanged when a drag starts, matching
		// processMouseDragged, which pans on Ctrl drags.
		if (MainFrame.isMainFrameInitialized()
				&& MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}

	@Override
	public void paint(ToolContext<GroundwaterPoint> toolContext) {
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();

		// Draw a little circle instead of the cursor if we are in high zoom
		// zone.
		if (0.001 * toolContext.getPaintInfo()
				.getZoomFactor() > 2 && mousePosition != null) {
			// Above a zoom factor of 2000 (0.001 times the zoom exceeds 2), a faint red disc of
			// diameter 0.00238 real units is centred on the mouse. The y values are negated here
			// and throughout, because shapes are drawn with -y.
			toolContext.getGraphics2D().setColor(
					Tools.getAlphaizedColor(Color.RED, 20));
			Dimension panelDimensions = toolContext.getPaintInfo()
					.getPaintZoneDimensions();
			Point2D realCoordinates = Renderer.getRealCoordinates(
					mousePosition, toolContext.getPaintInfo()
							.getCurrentAffineTransform(),
					panelDimensions.width, panelDimensions.height);
			toolContext.getGraphics2D().fill(
					new Ellipse2D.Double(realCoordinates.getX()
							- 0.001 * 1.19,
							-realCoordinates.getY()
									- 0.001 * 1.19,
							0.001 * 2.38,
							0.001 * 2.38));
		}

		// Without a move in progress, the tool previews an insertion. That needs a mouse position,
		// a current stage and at least one existing point; otherwise nothing more is drawn.
		if (startDragPoint == null) {
			if (mousePosition == null) {
				return;
			}
			if (ProjectUtils.getProject().getCurrentStage() == null) {
				return;
			}

			if (ProjectUtils.getProject().getCurrentStage()
					.getGroundwaterPointCount() == 0) {
				return;
			}
			
			/* calcul de la position x à insérer **/
			Dimension panelDimension = toolContext.getPaintInfo()
					.getPaintZoneDimensions();

			Point2D location = Renderer.getRealCoordinates(
					mousePosition, toolContext.getPaintInfo()
							.getCurrentAffineTransform(),
					panelDimension.width, panelDimension.height);

			// The location is computed and snapped exactly as in processMouseClicked, so the
			// preview shows where a click would place the point.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils
						.getProject(), location, toolContext.getPaintInfo()
						.getZoomFactor());
			}

			//Verifier la situation d'une position à insérer
			for (GroundwaterPoint point : ProjectUtils.getProject()
					.getCurrentStage().getGroundwaterPoints()) {
				// Hovering over an existing point's location selects it, and the panel is updated
				// only if that point is not already selected. The preview is then skipped, so
				// painting also changes the selection.
				if (((Object) point).equals(location)) {
					if (toolContext.getSelectedPaintable() != point) {
						MainFrame.getMainFrame().getGraphicalPanel()
								.setSelectedPaintable(point);
						this.processSelection(ToolContextBuilder
								.builder(toolContext).setSelectionSource(
										SelectionSource.MOUSE_CLICKED)
								.setSelectedPaintable(point)
								.buildForProcessSelection());
						MainFrame.getMainFrame().updateAll();
					}
					return;
				}
			}
			
			// This point is built only to ask the abscissa-order algorithm where it would be
			// inserted; it is not added to the stage.
			GroundwaterPoint newGroundwaterPoint = new StandardGroundwaterPoint(
					ProjectUtils.getProject().getCurrentStage(),
					location.getX(), location.getY(), 0);
			
			/* calcul du row à insérer **/
			int index = IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM
					.determinateIndex(newGroundwaterPoint, ProjectUtils
							.getProject().getCurrentStage()
							.getGroundwaterPoints());
			
			// Dashed grey lines (6 on, 6 off) link the preview location to its would-be
			// neighbours.
			toolContext
					.getGraphics2D()
					.setStroke(
							new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT,
									BasicStroke.JOIN_BEVEL, 10.0f, new float[] {
											6, 6 }, 0.0f, true, toolContext
											.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.GRAY);
			
			/* Relier la position aux points voisins */
			if (index > 0) {
				// index - 1 is the neighbour before the insertion slot, which exists only when
				// index is above 0.
				GroundwaterPoint previousPoint = ProjectUtils.getProject()
						.getCurrentStage().getGroundwaterPoint(index - 1);
				toolContext.getGraphics2D().draw(
						new Line2D.Double(location.getX(), -location.getY(),
								previousPoint.getX(), -previousPoint.getY()));
			}
			// The point at index would follow the new one, and it exists only when index is below
			// the count. For example, with 3 points and index 3, no line is drawn to the following
			// side.
			if (index < ProjectUtils.getProject().getCurrentStage()
					.getGroundwaterPointCount()) {
				GroundwaterPoint nextPoint = ProjectUtils.getProject()
						.getCurrentStage().getGroundwaterPoint(index);
				toolContext.getGraphics2D().draw(
						new Line2D.Double(location.getX(), -location.getY(),
								nextPoint.getX(), -nextPoint.getY()));
			}

		} else {
			// During a move, a solid black line runs from the start vertex to the current end,
			// with two short arms forming an arrowhead at the end.
			toolContext.getGraphics2D().setStroke(
					new AdaptiveStroke(0.8f, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.BLACK);
			toolContext.getGraphics2D().draw(
					new Line2D.Double(startDragPoint.getX(), -startDragPoint
							.getY(), endDragPoint.getX(), -endDragPoint.getY()));
			// Each arm leaves the end point at 30 degrees (PI/6) on either side of the angle
			// Tools.getAbsoluteAngle returns for end and start.
			double absoluteAngle = Tools.getAbsoluteAngle(endDragPoint
					.getPoint2D(), startDragPoint.getPoint2D());
			double distance = startDragPoint.distance(endDragPoint.getPoint2D());
			// The arm length follows the line length but is capped at 50 divided by the zoom
			// factor, then divided by 2.5 and by 3. At zoom 10, a long drag hits the cap of 5,
			// which becomes 2 and gives arms of about 0.67 units.
			distance = Tools.restrict(distance, 0, 50
					/ toolContext.getPaintInfo().getZoomFactor());
			distance /= 2.5;
			toolContext.getGraphics2D().draw(
					new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(),
							endDragPoint.getX() + distance / 3
									* Math.cos(absoluteAngle + Math.PI / 6),
							-endDragPoint.getY() - distance / 3
									* Math.sin(absoluteAngle + Math.PI / 6)));
			toolContext.getGraphics2D().draw(
					new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(),
							endDragPoint.getX() + distance / 3
									* Math.cos(absoluteAngle - Math.PI / 6),
							-endDragPoint.getY() - distance / 3
									* Math.sin(absoluteAngle - Math.PI / 6)));
		}
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<GroundwaterPoint> toolContext) {
		// When no pan is running and Ctrl is up, or whenever a move is running, the cursor
		// reflects what lies under the mouse. Otherwise the zoom overlay cursor is shown.
		if (lastDragPoint == null
				&& (!MainFrame.isMainFrameInitialized() || !MainFrame
						.getMainFrame().isCtrlDown())
				|| startDragPoint != null) {
			GroundwaterPoint[] selectablePaintables = getSelectablePaintables(
					ToolContextBuilder.builder(toolContext, true)
							.buildForGetSelectablePaintables());
			// One hit point or several hit points each show a move cursor with the matching
			// overlay.
			if (selectablePaintables.length == 1) {
				return Image.getImage("move_cursor.png",
						"groundwater_point_layered_cursor.png");
			} else if (selectablePaintables.length >= 2) {
				return Image.getImage("move_cursor.png",
						"groundwater_points_layered_cursor.png");
			} else {
				// With no hit and snapping active, overlays show which snapping targets apply: x
				// min, x max, horizontal grid or vertical grid. The base image is the move cursor
				// during a move and the draw cursor otherwise.
				if (ProjectUtils.getProject().isSnapToGrid()
						&& MainFrame.isMainFrameInitialized()
						&& !MainFrame.getMainFrame().isAltDown()) {
					MagnetizationResult2 magnetizationResult = ToolUtils
							.analyzeMagnetization(ProjectUtils.getProject(),
									toolContext.getPoint().getRealPoint(),
									toolContext.getPaintInfo().getZoomFactor());
					if (magnetizationResult.isMagnetizedOnXMin()) {
						if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
							return Image.getImage(
									startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
									"x_min_and_horizontal_grid_layered_cursor.png");
						} else {
							return Image.getImage(
									startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_layered_cursor.png");
						}
					} else if (magnetizationResult.isMagnetizedOnXMax()) {
						if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
							return Image.getImage(
									startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
											"x_max_and_horizontal_grid_layered_cursor.png");
						} else {
							return Image.getImage(
									startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
											"x_max_layered_cursor.png");
						}
					} else {
						if (magnetizationResult
								.isMagnetizedOnHorizontalGrid()) {
							if (magnetizationResult.isMagnetizedOnVerticalGrid()) {
								return Image.getImage(
										startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
												"grid_layered_cursor.png");
							} else {
								return Image.getImage(
										startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
												"horizontal_grid_layered_cursor.png");
							}
						} else {
							if (magnetizationResult
									.isMagnetizedOnVerticalGrid()) {
								return Image.getImage(
										startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
												"vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
							}
						}
					}
				} else {
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
				}
			}
		} else {
			return Image.getImage("move_cursor.png",
					"zoom_layered_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_groundwater_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_nappe_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any two instances compare equal, whatever their drag state. This overrides the Tool<?>
		// equals, not Object.equals.
		return anotherTool instanceof GroundwaterDrawingTool;
	}

	@Override
	public void load() {
		// Nothing to do here.
	}

	@Override
	public void unload() {
		// Nothing to do here.
	}

	@Override
	public String getHelpString() {
		return "";
	}
}
