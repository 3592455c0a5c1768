/*
 * Creates strut reinforcements by mouse. A double-click places a strut at one point, and a drag
 * places one whose angle follows the drag direction. The start point is projected onto the single
 * segment whose selection bounds contain it, if there is exactly one; otherwise it is
 * grid-snapped, and Alt turns grid snapping off. The fields pass drag state between the drag,
 * drop, wheel and paint callbacks, and a drag that starts with Ctrl held pans the view instead of
 * creating a strut. Each creation goes through the undo manager, selects the new strut and routes
 * through processSelection.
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
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.StrutAdditionEdit;
import evrilio.talren.gui.undo.StrutDeletionEdit;

public class StrutCreationTool implements Tool<RealStrut> {
	/**
	 * Real-coordinate start of a creation drag, snapped once at the first drag event; null when no
	 * creation drag is underway, which paint uses to skip the preview.
	 */
	private Point2D startDragPoint;
	/**
	 * Latest unsnapped cursor position during a creation drag; it only drives the preview, while
	 * the dropped angle uses the context's final point.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Component (pixel) position of the previous pan step; non-null means the current drag pans
	 * the view rather than creating a strut.
	 */
	private Point lastDragPoint;

	public StrutCreationTool() {
		startDragPoint = null;
		lastDragPoint = null;
	}

	@Override
	public void processMouseClicked(ToolContext<RealStrut> tc) {
		// do nothing
	}

	@Override
	public void processMouseDoubleClicked(ToolContext<RealStrut> tc) {
		// If the user clicked on a selection bound, do not create a new strut
		if (tc.getSelectedPaintable() != null)
			return;
		Point2D location = tc.getPoint().getRealPoint();
		List2<Segment> segments = new SmartList<Segment>();
		// Collects every segment whose selection bounds, which depend on the paint info, contain
		// the click.
		for (Segment segment : ProjectUtils.getProject().getSegments()) {
			if (segment.getSelectionBounds(tc.getPaintInfo()).contains(location))
				segments.add(segment);
		}
		// With zero or several hit segments no segment is chosen, so the point is only
		// grid-snapped.
		if (segments.size() != 1) {
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, tc.getPaintInfo().getZoomFactor());
		}
		else {
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(),
					tc.getPaintInfo().getZoomFactor());
			}
			// The projection runs even without snapping, so the strut always sits on the single
			// hit segment; after a grid snap it pulls the snapped point back onto it.
			location = segments.getFirst().getNearestPointOf(location);
		}
		RealStrut newStrut = new RealStrut(ProjectUtils.getProject(), StrutUtils.generateNextStrutName());
		// The point is stored formatted, and both coordinates are flagged as entered.
		newStrut.setPoint(ToolUtils.getFormattedPoint(location));
		newStrut.setPointXEntered(true);
		newStrut.setPointYEntered(true);
		// doo() applies the addition, and its result is registered so the creation can be undone.
		MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(newStrut).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrut);
		// Goes through the same selection path as a mouse click, so the staging tree and property
		// panel switch to the new strut.
		processSelection(
				ToolContextBuilder.builder(tc).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newStrut).buildForProcessSelection());
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseRightClicked(ToolContext<RealStrut> tc) {
		// do nothing
	}

	@Override
	public synchronized void processMouseDragged(ToolContext<RealStrut> tc) {
		// True on the first drag event with Ctrl held, or whenever a pan is already underway, so
		// releasing Ctrl mid-drag keeps panning.
		if ((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || (lastDragPoint != null)) {
			// Once a creation drag has begun, pressing Ctrl does not turn it into a pan.
			if (startDragPoint == null) {
				if (lastDragPoint == null)
					lastDragPoint = tc.getInitialPoint().getComponentPoint();
				// The pixel delta divided by the zoom factor gives the shift in real units; e.g. a
				// 50 px move at zoom 10 translates by 5.
				MainFrame.getMainFrame().getGraphicalPanel().translate(
						(-lastDragPoint.getX() + tc.getCurrentPoint().getComponentPoint().getX()) / tc.getPaintInfo().getZoomFactor(),
						(-lastDragPoint.getY() + tc.getCurrentPoint().getComponentPoint().getY()) / tc.getPaintInfo().getZoomFactor());
				// Stored so that the next event translates only by its own increment, not by the
				// total since the press.
				lastDragPoint = tc.getCurrentPoint().getComponentPoint();
				return;
			}
		}
		// The first creation drag event fixes the start from the press location, snapped exactly
		// as for a double-click; later events only move the end point.
		if (startDragPoint == null) {
			Point2D initialLocation = tc.getInitialPoint().getRealPoint();
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(tc.getPaintInfo()).contains(initialLocation))
					segments.add(segment);
			}
			if (segments.size() != 1) {
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation, tc.getPaintInfo().getZoomFactor());
			}
			else {
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					initialLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), initialLocation, segments.getFirst(),
						tc.getPaintInfo().getZoomFactor());
				}
				initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
			}
			startDragPoint = initialLocation;
		}
		// The end point is never snapped, so the preview angle follows the raw cursor.
		endDragPoint = tc.getCurrentPoint().getRealPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<RealStrut> tc) {
		// A pan drag ends here without creating anything; clearing lastDragPoint returns the tool
		// to creation mode.
		if (lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		// The start is copied before both drag fields are cleared, so the next paint no longer
		// draws the preview.
		Point2D initialLocation = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		RealStrut newStrut = new RealStrut(ProjectUtils.getProject(), StrutUtils.generateNextStrutName());
		newStrut.setPoint(ToolUtils.getFormattedPoint(initialLocation));
		newStrut.setPointXEntered(true);
		newStrut.setPointYEntered(true);
		// getAbsoluteAngle yields radians, and the strut stores degrees; e.g. a drag straight
		// along the diagonal at π/4 gives 45.
		newStrut.setAngle(Tools.getAbsoluteAngle(initialLocation, tc.getFinalPoint().getRealPoint()) * 180.0 / Math.PI);
		MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(newStrut).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrut);
		processSelection(
				ToolContextBuilder.builder(tc).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newStrut).buildForProcessSelection());
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseWheelMoved(ToolContext<RealStrut> tc) {
		// Each notch scales by 1.1: rotation -2 zooms in by 1.21 around the cursor, and rotation 2
		// zooms out by 1/1.21 ≈ 0.826 around the panel centre.
		if (tc.getWheelRotation() < 0) // Zooming in
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -tc.getWheelRotation()), tc.getPoint().getComponentPoint());
		else { // Zooming out
			Dimension panelDimension = tc.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, tc.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// A wheel step during a creation drag moves the end point, so the preview keeps following
		// the cursor after the view changes.
		if (startDragPoint != null) {
			// Actualize cursor location if left button is still pushed
			endDragPoint = tc.getPoint().getRealPoint();
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<RealStrut> tc) {
		// Returning false lets key events that arrive before the main frame exists pass through
		// unhandled.
		if (!MainFrame.isMainFrameInitialized())
			return false;
		// Only a press of Delete or Backspace is considered; any modifier, or having nothing
		// selected, leaves the event unhandled.
		if ((tc.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || tc.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) && tc.getKeyEvent().getID() == KeyEvent.KEY_PRESSED) {
			if (tc.getKeyEvent().getModifiers() != 0 || tc.getSelectedPaintable() == null)
				return false;
			// The deletion goes through the undo manager, and the event is consumed so that
			// returning true marks it as handled.
			MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(tc.getSelectedPaintable()).doo());
			MainFrame.getMainFrame().updateAll();
			tc.getKeyEvent().consume();
			return true;
		}
		return false;
	}

	@Override
	public void processSelection(ToolContext<RealStrut> tc) {
		// Selects the reinforcement node in the staging panel and shows a reinforcement property
		// panel for the selected strut.
		MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(tc.getSelectedPaintable())));
	}

	@Override
	public RealStrut[] getSelectablePaintables(ToolContext<RealStrut> tc) {
		// If the previously selected strut still contains the point, it alone is offered, so
		// clicking where struts overlap keeps the current selection.
		if (tc.getPreviouslySelectedPaintable() != null && tc.getPreviouslySelectedPaintable().getSelectionBounds(tc.getPaintInfo()).contains(tc.getPoint().getRealPoint()))
			return new RealStrut[] { tc.getPreviouslySelectedPaintable() };
		List2<RealStrut> struts = new SmartList<RealStrut>();
		for (RealStrut strut : ProjectUtils.getProject().getReinforcements(RealStrut.class)) {
			if (strut.getSelectionBounds(tc.getPaintInfo()).contains(tc.getPoint().getRealPoint()))
				struts.add(strut);
		}
		// Returns an empty array when no strut's bounds contain the point.
		return struts.toArray(new RealStrut[struts.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only struts stay selected while this tool is active.
		return paintable instanceof RealStrut;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl held a drag pans, so the selection is left as it is; before the main frame
		// exists, this returns true.
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
			return false;
		return true;
	}

	@Override
	public void paint(ToolContext<RealStrut> tc) {
		// The mouse position is null when the cursor is outside the panel, and realCoordinates is
		// then null too.
		Point mousePosition = tc.getPaintInfo().getMousePosition();
		Dimension panelDimensions = tc.getPaintInfo().getPaintZoneDimensions();
		Point2D realCoordinates = mousePosition != null
			? Renderer.getRealCoordinates(mousePosition, tc.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height)
			: null;
		// Draw cursor location if mouse is here and zoom factor is high enough
		if (mousePosition != null) {
			// The cursor disk is drawn only when 0.001·zoom exceeds 2, i.e. above zoom 2000; its
			// diameter is 0.001·2.38 real units and it is centred on the cursor, with Y negated as
			// in every drawing call here.
			if (0.001 * tc.getPaintInfo().getZoomFactor() > 2) {
				tc.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				tc.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.001 * 2.38 / 2, -realCoordinates.getY() - 0.001 * 2.38 / 2, 0.001 * 2.38, 0.001 * 2.38));
			}
		}
		// If no drag is occurring, stop here
		if (startDragPoint == null)
			return;
		// A dashed stroke of width 0.8 with 6-unit dashes and 6-unit gaps.
		tc.getGraphics2D().setStroke(
			new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 6.0f, 6.0f }, 0.0f,
				true, tc.getPaintInfo()));
		tc.getGraphics2D().setColor(Color.GRAY);
		// endDragPoint is set in the same drag call as startDragPoint and cleared with it on drop,
		// so it is non-null here.
		double absoluteAngle = Tools.getAbsoluteAngle(startDragPoint, endDragPoint);
		// Draw a small line which represents the orientation of the strut
		tc.getGraphics2D()
				.draw(new Line2D.Double(
						startDragPoint.getX(), -startDragPoint.getY(),
						startDragPoint.getX() + 2.0 * Math.cos(absoluteAngle),
						-startDragPoint.getY() - 2.0 * Math.sin(absoluteAngle)));
		// Draw a text helper with strut orientation when clicking and dragging the mouse
		if (realCoordinates != null) {
			Font tempFont = tc.getGraphics2D().getFont();
			tc.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			// The angle is shown in degrees, formatted by DECIMAL_FORMATTER_0, followed by the
			// project's angle unit string.
			String info = "A=" + GUIFactory.DECIMAL_FORMATTER_0.format(absoluteAngle * 180.0 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			// The 20/zoom offsets keep the label at a constant on-screen distance from the cursor,
			// whatever the zoom.
			tc.getGraphics2D()
					.fill(new AdaptiveFontShape(
							info,
							realCoordinates.getX() + 20.0 / tc.getPaintInfo().getZoomFactor(), -realCoordinates.getY() + 20.0 / tc.getPaintInfo().getZoomFactor(), 8.0,
							AnchorLocation.TOP_LEFT_CENTERED, tc.getGraphics2D(), tc.getPaintInfo()));
			// Restores the previous font so that the italic style does not carry over into later
			// painting.
			tc.getGraphics2D().setFont(tempFont);
		}
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<RealStrut> tc) {
		// Shows the pan cursor when a pan is underway, or when Ctrl is held and no creation drag
		// is in progress; before the main frame exists, Ctrl counts as released.
		if ((lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) {
			// Before a drag, the layered images preview the snapping: whether a segment will catch
			// the point, and which grid lines apply.
			if (startDragPoint == null) {
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(tc.getPaintInfo()).contains(tc.getPoint().getRealPoint()))
						segments.add(segment);
				}
				if (segments.size() == 1) {
					Segment segment = segments.getFirst();
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						final double gridSize = ProjectUtils.getProject().getGridSize();
						// Tests for a horizontal segment lying on a grid line: Y modulo gridSize
						// must be within 1E-3 of 0 or of gridSize; e.g. gridSize 0.5 and Y 1.4999
						// leave 0.4999, which passes.
						if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1E-3) &&
								(Math.abs(segment.getPoint1().getY() % gridSize) < 1E-3 ||
								 Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 1E-3)) {
							// Every point on such a segment already lies on a horizontal grid
							// line, so only crossings with vertical lines can add the full-grid
							// layer.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
								@Override
								public boolean shouldSelect(SnappablePoint t) {
									return t.isOnVerticalGrid();
								}
							});
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(tc.getPoint().getRealPoint(), tc.getPaintInfo().getZoomFactor())) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						}
						else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1E-3) &&
								(Math.abs(segment.getPoint1().getX() % gridSize) < 1E-3 ||
								 Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 1E-3)) {
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
								@Override
								public boolean shouldSelect(SnappablePoint t) {
									return t.isOnHorizontalGrid();
								}
							});
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(tc.getPoint().getRealPoint(), tc.getPaintInfo().getZoomFactor())) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						}
						else {
							// For other segments, the layers depend on which grid lines pass
							// through the nearest snappable point within reach; with none in
							// reach, only the segment layer is shown.
							SnappablePoint snappablePoints[] = ToolUtils.getAllSnappablePoints(segment);
							List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(tc.getPoint().getRealPoint(), tc.getPaintInfo().getZoomFactor()))
									nearSnappablePoints.add(snappablePoint);
							}
							if (nearSnappablePoints.isEmpty()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
							else if (nearSnappablePoints.size() == 1) {
								if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
									if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
									else {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
									}
								}
								else {
									if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									}
									else {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
									}
								}
							}
							else {
								// With several points in reach, the closest wins; on a tie, the
								// earlier one in the list is kept.
								double distance = nearSnappablePoints.getFirst().distance(tc.getPoint().getRealPoint());
								SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
								for (int i = 1; i < nearSnappablePoints.size(); ++i) {
									SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
									double currentDistance = currentSnappablePoint.distance(tc.getPoint().getRealPoint());
									if (currentDistance < distance) {
										distance = currentDistance;
										nearestSnappablePoint = currentSnappablePoint;
									}
								}
								if (nearestSnappablePoint.isOnHorizontalGrid()) {
									if (nearestSnappablePoint.isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
									else {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
									}
								}
								else {
									if (nearestSnappablePoint.isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									}
									else {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
									}
								}
							}
						}
					}
					else {
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				}
				else if (!segments.isEmpty()) {
					// When several segments are hit, the plural segment layer is shown without any
					// grid layer.
					return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
				}
				else if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
					// Index 0 of the returned pair selects the horizontal layer and index 1 the
					// vertical layer; both together give the full-grid layer.
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), tc.getPoint().getRealPoint(), tc.getPaintInfo().getZoomFactor());
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
						}
						else {
							return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					}
					else if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
					}
					else {
						return Image.getImage("draw_cursor.png");
					}
				}
				else {
					return Image.getImage("draw_cursor.png");
				}
			}
			else {
				// During a creation drag, the cursor stays plain.
				return Image.getImage("draw_cursor.png");
			}
		}
		else {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_strut_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_buton_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any two instances of this tool compare equal, since the test checks the type only.
		return anotherTool instanceof StrutCreationTool;
	}

	@Override
	public void load() {
		// do nothing
	}

	@Override
	public void unload() {
		// do nothing
	}

	@Override
	public String getHelpString() {
		// The tool provides an empty help string.
		return "";
	}
}
