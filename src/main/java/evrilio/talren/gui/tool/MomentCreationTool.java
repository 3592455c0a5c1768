/*
 * Places a new moment load on the canvas where the user clicks, and gives cursor feedback that
 * previews where the click will land. A click first hit-tests points and then segments. The moment
 * goes onto a single hit point, or along a single hit segment. Otherwise it goes to the raw or
 * grid-snapped location, with snapping skipped while Alt is held. Each creation is wrapped in an
 * undoable addition edit, selected, and shown in a property panel through processSelection.
 * Dragging pans the view using lastDragPoint, the wheel zooms, and Delete or Backspace removes the
 * selected moment as an undoable edit.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.MomentUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.MomentAdditionEdit;
import evrilio.talren.gui.undo.MomentDeletionEdit;

public class MomentCreationTool implements Tool<RealMoment> {

	/**
	 * Component-space position of the previous drag event, or null when no drag is in progress;
	 * getCursorImage also reads it to keep the move cursor during a drag.
	 */
	private Point lastDragPoint = null;

	@Override
	public void processMouseClicked(ToolContext<RealMoment> toolContext) {
		// When the context already carries a selected paintable, the click creates nothing.
		if (toolContext.getSelectedPaintable() != null) {
			return;
		}
		// Hit tests use the real (model) point, since selection bounds are compared against model
		// coordinates.
		Point2D location = toolContext.getPoint().getRealPoint();
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
				points.add(point);
			}
		}
		// Exactly one point under the cursor places the moment on that point's location, and grid
		// snapping is skipped.
		if (points.size() == 1) {
			location = points.getFirst() == null ? null : points.getFirst().getLocation();
		} else if (points.isEmpty()) {
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
					segments.add(segment);
				}
			}
			// Zero or several segments are treated as free space and grid-snapped, because no
			// single segment can be chosen.
			if (segments.size() != 1) {
				if (ProjectUtils.getProject().isSnapToGrid()
						&& (!MainFrame.getMainFrame().isAltDown())) {
					location = ToolUtils.getSnappedPoint(
							ProjectUtils.getProject(), location,
							toolContext.getPaintInfo().getZoomFactor());
				}
			} else {
				if (ProjectUtils.getProject().isSnapToGrid()
						&& (!MainFrame.getMainFrame().isAltDown())) {
					// The snapped position is computed along the segment rather than on the free
					// grid.
					location = ToolUtils.getSnappedPointOnSegment(ProjectUtils
							.getProject(), location, segments
							.getFirst(), toolContext.getPaintInfo()
							.getZoomFactor());
				}
				// The nearest point of the segment is taken after the optional snapping, so the
				// final location comes from the segment in both cases.
				location = segments.getFirst().getNearestPointOf(location);
			}
		} else if (ProjectUtils.getProject().isSnapToGrid()
				&& (!MainFrame.getMainFrame().isAltDown())) {
			location = ToolUtils.getSnappedPoint(ProjectUtils
					.getProject(), location, toolContext.getPaintInfo()
					.getZoomFactor());
		}
		// Each new moment gets the next generated name, both coordinates flagged as entered, and M
		// set to 1.
		RealMoment newMoment = new RealMoment(ProjectUtils.getProject(),
				MomentUtils.generateNextMomentName());
		newMoment.setPoint(ToolUtils.getFormattedPoint(location));
		newMoment.setPointXEntered(true);
		newMoment.setPointYEntered(true);
		newMoment.setM(1);

		// doo() performs the addition and returns the edit, which is then registered so that undo
		// can remove the moment.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new MomentAdditionEdit(newMoment).doo());
		// The panel selection is set first so the view matches the context rebuilt for
		// processSelection, which reads the new moment from it.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
				newMoment);
		processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newMoment).buildForProcessSelection());
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDoubleClicked(ToolContext<RealMoment> toolContext) {
	}

	@Override
	public void processMouseRightClicked(ToolContext<RealMoment> toolContext) {
	}

	@Override
	public synchronized void processMouseDragged(ToolContext<RealMoment> toolContext) {
		// On the first drag event, the start is the initial press point, so the first delta covers
		// all movement since the press.
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// The component-pixel delta is divided by the zoom to get model units; for example, a 20
		// px move at zoom 2 translates the view by 10.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
						/ toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
						/ toolContext.getPaintInfo().getZoomFactor());
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<RealMoment> toolContext) {
		// Clearing the field makes the next drag start from its own press point, and lets the
		// cursor leave the move image.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ToolContext<RealMoment> toolContext) {
		// A negative rotation zooms in about the cursor by 1.1 per notch; rotation -2 gives 1.21.
		if (toolContext.getWheelRotation() < 0) {

			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, -toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());

		} else {
			// A positive rotation zooms out about the panel centre; rotation 3 gives 1/1.331,
			// about 0.751.
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1 / Math.pow(1.1, toolContext.getWheelRotation()),
					new Point(panelDimension.width / 2,
							panelDimension.height / 2));
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<RealMoment> toolContext) {
		// Key events arriving before the main frame exists are ignored.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// The handler acts only on an unmodified key press of Delete or Backspace while a moment
		// is selected; consuming the event and returning true marks it handled.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent()
				.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0
				&& toolContext.getSelectedPaintable() != null) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new MomentDeletionEdit(toolContext.getSelectedPaintable()).doo());
			MainFrame.getMainFrame().updateAll();
			toolContext.getKeyEvent().consume();
			return true;
		}
		return false;
	}

	@Override
	public void processSelection(ToolContext<RealMoment> toolContext) {
		// The load node is selected in the staging panel before the property panel for the
		// selected moment is installed.
		MainFrame.getMainFrame().getStagingPanel().selectLoadNode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
				new LoadPropertyPanel(toolContext.getSelectedPaintable())));
	}

	@Override
	public RealMoment[] getSelectablePaintables(ToolContext<RealMoment> toolContext) {
		// A previously selected moment still under the cursor wins, which keeps the selection
		// stable when moments overlap.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo())
						.contains(toolContext.getPoint().getRealPoint())) {
			return new RealMoment[] { toolContext.getPreviouslySelectedPaintable() };
		}
		// Otherwise every RealMoment load whose bounds contain the point is returned in project
		// order; the array is empty when none match.
		List2<RealMoment> moments = new SmartList<RealMoment>();
		for (RealMoment moment : ProjectUtils.getProject().getLoads(RealMoment.class)) {
			if (moment.getSelectionBounds(toolContext.getPaintInfo()).contains(
					toolContext.getPoint().getRealPoint())) {
				moments.add(moment);
			}
		}
		return moments.toArray(new RealMoment[moments.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only RealMoment instances report true.
		return paintable instanceof RealMoment;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}

	@Override
	public void paint(ToolContext<RealMoment> toolContext) {
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<RealMoment> toolContext) {
		// The move cursor shows while dragging or while Ctrl is held; the Ctrl check runs only
		// once the main frame is initialized.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image
					.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		// These hit tests repeat those of processMouseClicked, so the cursor reflects which target
		// a click would use.
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		for (evrilio.talren.business.Point point : ProjectUtils.getProject()
				.getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(
					toolContext.getPoint().getRealPoint())) {
				points.add(point);
			}
		}
		// One point gives the point cursor; several points give the plural points cursor at the
		// final else.
		if (points.size() == 1) {
			return Image.getImage("draw_cursor.png",
					"point_layered_cursor.png");
		} else if (points.isEmpty()) {
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
						toolContext.getPoint().getRealPoint())) {
					segments.add(segment);
				}
			}
			if (segments.size() == 1) {
				Segment segment = segments.getFirst();
				if (ProjectUtils.getProject().isSnapToGrid()
						&& (!MainFrame.getMainFrame().isAltDown())) {
					double gridSize = ProjectUtils.getProject()
							.getGridSize();
					// This branch covers a horizontal segment lying on a grid line. The modulo
					// test accepts remainders near 0 or near gridSize. For example, with gridSize
					// 10, y 19.9995 leaves 9.9995, above 9.999, and y -20.0005 leaves -0.0005,
					// whose absolute value is below 0.001.
					if (Tools.areApproximatelyEqual(segment.getPoint1().getY(),
							segment.getPoint2().getY(), 0.001)
							&& ((Math.abs(segment.getPoint1().getY()
									% gridSize) < 0.001) || (Math
									.abs(segment.getPoint1().getY()
											% gridSize) > gridSize - 0.001))) {
						// Since the whole segment already lies on a horizontal grid line, only
						// snappable points that also lie on a vertical line can upgrade the cursor
						// to the full grid image.
						SnappablePoint[] snappablePoints = Tools
								.arrayAmong(ToolUtils
										.getAllSnappablePoints(segment),
										new Selector<SnappablePoint>() {

											@Override
											public boolean shouldSelect(
													SnappablePoint t) {
												return t.isOnVerticalGrid();
											}
										});
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(),
									toolContext.getPaintInfo()
											.getZoomFactor())) {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}
						}
						// No such point is near, so the cursor shows only horizontal-grid
						// alignment.
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png",
								"horizontal_grid_layered_cursor.png");
					} else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(),
							segment.getPoint2().getX(), 0.001)
							&& ((Math.abs(segment.getPoint1().getX()
									% gridSize) < 0.001) || (Math
									.abs(segment.getPoint1().getX()
											% gridSize) > gridSize - 0.001))) {
						SnappablePoint[] snappablePoints = Tools
								.arrayAmong(ToolUtils
										.getAllSnappablePoints(segment),
										new Selector<SnappablePoint>() {

											@Override
											public boolean shouldSelect(
													SnappablePoint t) {
												return t.isOnHorizontalGrid();
											}
										});
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(),
									toolContext.getPaintInfo()
											.getZoomFactor())) {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}
						}
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png",
								"vertical_grid_layered_cursor.png");
					} else {
						// For any other segment, the snappable points near the cursor at the
						// current zoom are collected, and the grid lines they lie on choose the
						// cursor overlay.
						SnappablePoint[] snappablePoints = ToolUtils
								.getAllSnappablePoints(segment);
						List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(),
									toolContext.getPaintInfo()
											.getZoomFactor())) {
								nearSnappablePoints.add(snappablePoint);
							}
						}
						if (nearSnappablePoints.isEmpty()) {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png");
						} else if (nearSnappablePoints.size() == 1) {
							if (nearSnappablePoints.getFirst()
									.isOnHorizontalGrid()) {
								if (nearSnappablePoints.getFirst()
										.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png",
											"grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png",
											"horizontal_grid_layered_cursor.png");
								}
							} else {
								if (nearSnappablePoints.getFirst()
										.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png",
											"vertical_grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png");
								}
							}
						} else {
							// With several near points, the closest one decides; on equal
							// distances the earliest in the list is kept, because the comparison
							// is strict.
							double distance = nearSnappablePoints.getFirst()
									.distance(toolContext.getPoint().getRealPoint());
							SnappablePoint nearestSnappablePoint = nearSnappablePoints
									.getFirst();
							for (int i = 1; i < nearSnappablePoints.size(); i++) {
								SnappablePoint currentSnappablePoint = nearSnappablePoints
										.get(i);
								double currentDistance = currentSnappablePoint
										.distance(toolContext.getPoint().getRealPoint());
								if (currentDistance < distance) {
									distance = currentDistance;
									nearestSnappablePoint = currentSnappablePoint;
								}
							}
							if (nearestSnappablePoint.isOnHorizontalGrid()) {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png",
											"grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png",
											"horizontal_grid_layered_cursor.png");
								}
							} else {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png",
											"vertical_grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png",
											"segment_layered_cursor.png");
								}
							}
						}
					}
				} else {
					// With snapping off or Alt held, the cursor shows the plain segment overlay.
					return Image.getImage("draw_cursor.png",
							"segment_layered_cursor.png");
				}
			} else if (!segments.isEmpty()) {
				// Several segments give the plural segments cursor.
				return Image.getImage("draw_cursor.png",
						"segments_layered_cursor.png");
			} else if (ProjectUtils.getProject().isSnapToGrid()
					&& MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown()) {
				// Over free space, index 0 of the result selects the horizontal-grid overlay and
				// index 1 the vertical one; both together give the full grid overlay.
				boolean[] pointNearTheGrid = ToolUtils
						.isPointNearTheGrid(ProjectUtils.getProject(),
								toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
				if (pointNearTheGrid[0]) {
					if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png",
								"grid_layered_cursor.png");
					} else {
						return Image.getImage("draw_cursor.png",
								"horizontal_grid_layered_cursor.png");
					}
				} else {
					if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png",
								"vertical_grid_layered_cursor.png");
					} else {
						return Image.getImage("draw_cursor.png");
					}
				}
			} else {
				return Image.getImage("draw_cursor.png");
			}
		} else {
			return Image.getImage("draw_cursor.png",
					"points_layered_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_moment_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_moment_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any MomentCreationTool instance counts as equal, whatever its drag state.
		return anotherTool instanceof MomentCreationTool;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}

	@Override
    public String getHelpString(){
		return "";
	}
}
