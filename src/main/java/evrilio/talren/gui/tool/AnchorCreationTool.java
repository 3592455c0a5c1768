/*
 * Turns mouse and key input on the graphical panel into new anchors, deletions of the selected
 * anchor, and view panning and zooming. A double-click places an anchor with fixed default
 * lengths. A drag runs from its press point to its release point and sets the anchor's total
 * length and angle. A Ctrl-drag pans the view instead. processMouseDragged and
 * processMouseWheelMoved fill the three drag fields, processMouseDropped reads and clears them,
 * and paint and getCursorImage read them to draw the preview and choose the cursor. Points snap to
 * the grid unless Alt is held, and a start point inside exactly one segment is moved onto that
 * segment.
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
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.AnchorAdditionEdit;
import evrilio.talren.gui.undo.AnchorDeletionEdit;

/**
 * Deprecation warnings are suppressed for the whole class, which covers the call to
 * InputEvent.getModifiers in processKeyEvent.
 */
@SuppressWarnings("deprecation")
public class AnchorCreationTool implements Tool<RealAnchor> {

	/** The start of the real point drag point. */
	private Point2D startDragPoint;

	/** The end real point drag point. */
	private Point2D endDragPoint = null;

	/**
	 * Component-pixel position reached by the previous pan step; non-null means a Ctrl-drag pan is
	 * in progress, and only processMouseDropped clears it.
	 */
	private Point lastDragPoint;

	/**
	 * Instantiates a new anchor creation tool.
	 */
	public AnchorCreationTool() {

		// Both fields start null, meaning neither a pan nor an anchor drag is under way.
		startDragPoint = null;
		lastDragPoint = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processMouseClicked(evrilio.talren.gui.
	 * tool.ToolContext)
	 */
	@Override
	public void processMouseClicked(final ToolContext<RealAnchor> toolContext) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processMouseDoubleClicked(evrilio.talren
	 * .gui.tool.ToolContext)
	 */
	@Override
	public void processMouseDoubleClicked(final ToolContext<RealAnchor> toolContext) {

		// A double-click while something is selected creates nothing, so double-clicking an
		// existing anchor does not stack a new one on it.
		if (toolContext.getSelectedPaintable() != null)
			return;

		Point2D location = toolContext.getPoint().getRealPoint();

		List2<Segment> segments = new SmartList();

		// Segments are hit-tested by their selection bounds at the current paint settings, so the
		// tolerance follows the zoom.
		for (Segment segment : ProjectUtils.getProject().getSegments())
			if (segment.getSelectionBounds(toolContext.getPaintInfo())
					.contains(location))
				segments.add(segment);

		// The point is tied to a segment only when exactly one segment is hit; with zero or
		// several hits it can only snap to the grid.
		if (segments.size() != 1) {
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPoint(
						ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
		} else {
			// Snapping here uses the snappable points of the segment rather than the free grid.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPointOnSegment(ProjectUtils
						.getProject(), location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

			// The projection onto the segment is applied even when snapping is off or Alt is held,
			// so the anchor always lies on the hit segment.
			location = segments.getFirst().getNearestPointOf(location);
		}

		RealAnchor newAnchor = new RealAnchor(ProjectUtils.getProject(),
				AnchorUtils.generateNextAnchorName());

		newAnchor.setPoint(ToolUtils.getFormattedPoint(location));
		newAnchor.setPointXEntered(true);
		newAnchor.setPointYEntered(true);
		// Defaults total 5.0 in the same 3:2 ungrouted-to-grouted split that a drag produces.
		newAnchor.setUngroutedLength(3.0);
		newAnchor.setGroutedLength(2.0);

		// Creation goes through an AnchorAdditionEdit registered with the undo manager, so it can
		// be undone like any other edit.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new AnchorAdditionEdit(newAnchor).doo());

		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
				newAnchor);
		
		// Runs the same selection handling as a mouse click, which opens the property panel for
		// the new anchor.
		processSelection(ToolContextBuilder.builder(toolContext)
				.setSelectionSource(SelectionSource.MOUSE_CLICKED)
				.setSelectedPaintable(newAnchor).buildForProcessSelection());

		MainFrame.getMainFrame().updateAll();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processMouseRightClicked(evrilio.talren
	 * .gui.tool.ToolContext)
	 */
	@Override
	public void processMouseRightClicked(final ToolContext<RealAnchor> toolContext) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processMouseDragged(evrilio.talren.gui
	 * .tool.ToolContext)
	 */
	@Override
	synchronized public void processMouseDragged(final ToolContext<RealAnchor> toolContext) {

		 // Pans when a pan is already running, or when Ctrl is down on the first drag event,
		 // provided no anchor drag has begun; releasing Ctrl mid-pan does not stop it, and
		 // pressing Ctrl mid-drag does not turn the drag into a pan.
		 if ((lastDragPoint == null && MainFrame.getMainFrame()
		 .isCtrlDown() || lastDragPoint != null)
		 && startDragPoint == null) {
		
		 // The first pan step is measured from the press point, so the movement before this event
		 // is not lost.
		 if (lastDragPoint == null)
		 lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		
		 // The pixel delta is divided by the zoom factor to get real units: moving 50 pixels at
		 // zoom 10 translates the view by 5.
		 MainFrame.getMainFrame().getGraphicalPanel().translate(
		 (-lastDragPoint.getX() + toolContext.getCurrentPoint()
		 .getComponentPoint().getX())
		 / toolContext.getPaintInfo().getZoomFactor(),
		 (-lastDragPoint.getY() + toolContext.getCurrentPoint()
		 .getComponentPoint().getY())
		 / toolContext.getPaintInfo().getZoomFactor());
		
		 // Storing the current point makes each step apply only the movement since the previous
		 // event.
		 lastDragPoint = toolContext.getCurrentPoint()
		 .getComponentPoint();
		
		 return;
		 }

		// The start point is fixed once, on the first non-pan drag event, from the press point and
		// with the same segment and grid rules as a double-click.
		if (startDragPoint == null) {
			Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();

			List2<Segment> segments = new SmartList();

			for (Segment segment : ProjectUtils.getProject().getSegments())
				if (segment.getSelectionBounds(toolContext.getPaintInfo())
						.contains(initialLocation))
					segments.add(segment);

			if (segments.size() != 1) {
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown())
					initialLocation = ToolUtils.getSnappedPoint(
							ProjectUtils.getProject(), initialLocation, toolContext.getPaintInfo().getZoomFactor());
			} else {
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown())
					initialLocation = ToolUtils.getSnappedPointOnSegment(
							ProjectUtils.getProject(), initialLocation,
							segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

				initialLocation = segments.getFirst().getNearestPointOf(
						initialLocation);
			}

			startDragPoint = initialLocation;
		}

		// Unlike the start point, the end point snaps only to the grid and is never tied to a
		// segment.
		Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

		if (ProjectUtils.getProject().isSnapToGrid()
				&& !MainFrame.getMainFrame().isAltDown())
			currentLocation = ToolUtils.getSnappedPoint(ProjectUtils
					.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

		// The start and end points are set in the same call, so endDragPoint is non-null whenever
		// startDragPoint is.
		endDragPoint = currentLocation;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processMouseDropped(evrilio.talren.gui
	 * .tool.ToolContext)
	 */
	@Override
	public void processMouseDropped(final ToolContext<RealAnchor> toolContext) {

		// Releasing after a pan only ends the pan; no anchor is created.
		if (lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}

		// The start point is kept in a local before the fields are cleared, because clearing them
		// ends the preview drawn by paint.
		Point2D initialLocation = startDragPoint;

		endDragPoint = null;

		startDragPoint = null;

		// The release point is recomputed from the drop event and snapped again rather than taken
		// from endDragPoint.
		Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

		if (ProjectUtils.getProject().isSnapToGrid()
				&& !MainFrame.getMainFrame().isAltDown())
			finalLocation = ToolUtils.getSnappedPoint(ProjectUtils
					.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());

		RealAnchor newAnchor = new RealAnchor(ProjectUtils.getProject(),
				AnchorUtils.generateNextAnchorName());

		newAnchor.setPoint(ToolUtils.getFormattedPoint(initialLocation));
		newAnchor.setPointXEntered(true);
		newAnchor.setPointYEntered(true);
		// The drag length is split 3/5 ungrouted and 2/5 grouted: a length of 10 gives 6 and 4.
		newAnchor.setUngroutedLength(initialLocation.distance(finalLocation) * 3.0 / 5.0);
		newAnchor.setGroutedLength(initialLocation.distance(finalLocation) * 2.0 / 5.0);
		// getAbsoluteAngle yields radians, converted here to degrees; π/2 becomes 90.
		newAnchor.setAngle(Tools.getAbsoluteAngle(finalLocation,
				initialLocation)
				* 180.0 / Math.PI);

		MainFrame.getMainFrame().getUndoManager().addEdit(
				new AnchorAdditionEdit(newAnchor).doo());

		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
				newAnchor);
		
		processSelection(ToolContextBuilder.builder(toolContext)
				.setSelectionSource(SelectionSource.MOUSE_CLICKED)
				.setSelectedPaintable(newAnchor).buildForProcessSelection());

		MainFrame.getMainFrame().updateAll();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processMouseWheelMoved(evrilio.talren.gui
	 * .tool.ToolContext)
	 */
	@Override
	public void processMouseWheelMoved(final ToolContext<RealAnchor> toolContext) {

		// Negative rotation zooms in around the mouse by 1.1 per notch, so -2 gives a factor of
		// 1.21; positive rotation zooms out around the panel centre, so +1 gives 1/1.1 ≈ 0.909.
		if (toolContext.getWheelRotation() < 0)
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1,
							-toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());
		else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();

			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1 / Math.pow(1.1,
							toolContext.getWheelRotation()),
					new Point(panelDimension.width / 2,
							panelDimension.height / 2));
		}

		// Zooming changes which real point lies under the mouse, so during an anchor drag the end
		// point is recomputed to keep the preview under the cursor.
		if (startDragPoint != null) {
			Point2D currentLocation = toolContext.getPoint().getRealPoint();

			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown())
				currentLocation = ToolUtils.getSnappedPoint(ProjectUtils
						.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

			endDragPoint = currentLocation;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processKeyEvent(evrilio.talren.gui.tool
	 * .ToolContext)
	 */
	@Override
	public boolean processKeyEvent(final ToolContext<RealAnchor> toolContext) {

		// Keys are ignored until the main frame exists, because the branch below uses it.
		if (!MainFrame.isMainFrameInitialized())
			return false;

		// Only a bare Delete or Backspace press acts, and only with a selection; releases and
		// modified keys fall through to false.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext
				.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
				&& toolContext.getKeyEvent().getModifiers() == 0
				&& toolContext.getSelectedPaintable() != null) {

			// Deletion goes through an undoable AnchorDeletionEdit.
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new AnchorDeletionEdit(toolContext.getSelectedPaintable()).doo());

			MainFrame.getMainFrame().updateAll();

			// The event is consumed and true returned, which marks the key as handled here.
			toolContext.getKeyEvent().consume();

			return true;

		} else {

			return false;

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#processSelection(evrilio.talren.gui.tool
	 * .ToolContext)
	 */
	@Override
	public void processSelection(final ToolContext<RealAnchor> toolContext) {
		
		// Selection highlights the reinforcement node in the staging panel and shows the
		// reinforcement property panel for the selected anchor.
		MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);

		MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(
						toolContext.getSelectedPaintable())));

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#getSelectablePaintables(evrilio.talren.gui
	 * .tool.ToolContext)
	 */
	@Override
	public RealAnchor[] getSelectablePaintables(
			final ToolContext<RealAnchor> toolContext) {

		// The previous selection is kept while the point is still inside its bounds, so among
		// overlapping anchors the selected one stays first.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable()
						.getSelectionBounds(toolContext.getPaintInfo())
						.contains(toolContext.getPoint().getRealPoint())) {

			return new RealAnchor[] { toolContext
					.getPreviouslySelectedPaintable() };
		} else {

			// Otherwise every anchor whose bounds contain the point is returned, in project order;
			// the array is empty when none does.
			List2<RealAnchor> anchors = new SmartList();

			for (RealAnchor anchor : ProjectUtils.getProject()
					.getReinforcements(RealAnchor.class)) {

				if (anchor.getSelectionBounds(toolContext.getPaintInfo())
						.contains(toolContext.getPoint().getRealPoint())) {

					anchors.add(anchor);

				}

			}

			return anchors.toArray(new RealAnchor[anchors.size()]);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#shouldRemainSelected(evrilio.talren.business
	 * .Paintable)
	 */
	@Override
	public boolean shouldRemainSelected(final Paintable paintable) {
		// Any RealAnchor stays selected when this tool is active; other paintables do not.
		return paintable instanceof RealAnchor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * evrilio.talren.gui.tool.Tool#shouldUpdateSelectionWhenStartingDrag()
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl down the drag pans, so the selection is left alone; before the main frame
		// exists this returns true.
		return !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame()
				.isCtrlDown());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evrilio.talren.gui.tool.Tool#paint(evrilio.talren.gui.tool.
	 * ToolContext)
	 */
	@Override
	public void paint(final ToolContext<RealAnchor> toolContext) {

		Point mousePosition = toolContext.getPaintInfo().getMousePosition();

		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();

		Point2D realCoordinates = null;

		if (mousePosition != null) {

			realCoordinates = Renderer.getRealCoordinates(mousePosition,
					toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width,
					panelDimensions.height);

			// The cursor marker is drawn only when 0.001 real units span more than 2 pixels, that
			// is above a zoom factor of 2000; its diameter is 0.002 × 1.19 real units.
			if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {

					toolContext.getGraphics2D().setColor(
							Tools.getAlphaizedColor(Color.RED, 20));

					// The y coordinate is negated in every drawing call in this method, so real y
					// values grow upward on screen.
					toolContext.getGraphics2D()
							.fill(new Ellipse2D.Double(
									realCoordinates.getX() - 0.001 * 1.19,
									-realCoordinates.getY() - 0.001 * 1.19,
									0.002 * 1.19,
									0.002 * 1.19));

			}

		} else {

			realCoordinates = null;

		}

		// Nothing more is drawn unless an anchor drag is in progress; a pan leaves startDragPoint
		// null.
		if (startDragPoint == null) {

			return;

		} else {

			// Dashed gray preview line with 6-unit dashes and 6-unit gaps, from the start point to
			// the current end point.
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 6.0f, 6.0f }, 0.0f, true, toolContext.getPaintInfo()));

			toolContext.getGraphics2D().setColor(Color.GRAY);

			toolContext.getGraphics2D().draw(
					new Line2D.Double(startDragPoint.getX(),
							-startDragPoint.getY(), endDragPoint.getX(),
							-endDragPoint.getY()));

			// The text label needs the mouse position, so it is skipped when the mouse is outside
			// the panel.
			if (realCoordinates != null) {

					// The current font is saved and restored below, so the italic style does not
					// affect later painting.
					Font tempFont = toolContext.getGraphics2D().getFont();
					toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));

					String info = "";

					info += "LT=";

					// LT gives the drag length in the project's length unit and A the angle in
					// degrees, computed as in processMouseDropped, so the label matches the anchor
					// the release creates.
					info += GUIFactory.DECIMAL_FORMATTER_00
							.format(startDragPoint.distance(endDragPoint))
							+ " "
							+ ProjectUtils.getProject().getUnitSystem()
									.getLengthUnitString();

					info += ", ";

					info += "A=";

					info += GUIFactory.DECIMAL_FORMATTER_0
							.format(Tools.getAbsoluteAngle(endDragPoint,
									startDragPoint)
									* 180.0
									/ Math.PI)
							+ ProjectUtils.getProject().getUnitSystem()
									.getAngleUnitString();

					// The label sits 20 pixels right of and below the cursor, divided by the zoom
					// factor to get real units.
					toolContext.getGraphics2D().fill(
							(new AdaptiveFontShape(info, realCoordinates
									.getX()
									+ 20.0 / toolContext.getPaintInfo().getZoomFactor(),
									-realCoordinates.getY()
											+ 20.0 / toolContext.getPaintInfo().getZoomFactor(), 8,
									AnchorLocation.TOP_LEFT_CENTERED,
									toolContext.getGraphics2D(), toolContext.getPaintInfo())));

					toolContext.getGraphics2D().setFont(tempFont);

			}

			return;

		}
	}	

	/**
	 * Each cursor is built from a base image plus overlays showing what a press would snap to at
	 * this point.
	 */
	@Override
	public BufferedImage getCursorImage(
			final ToolContext<RealAnchor> toolContext) {

		// The move cursor shows while panning, or while Ctrl is down with no anchor drag, which
		// matches the pan condition in processMouseDragged.
		if ((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame
				.getMainFrame().isCtrlDown())
				&& startDragPoint == null) {

			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

		}

		// Before a drag begins, the cursor shows which segment or grid rule a double-click or drag
		// start would apply here.
		if (startDragPoint == null) {
			
			List2<Segment> segments = new SmartList();

			for (Segment segment : ProjectUtils.getProject().getSegments())
				if (segment.getSelectionBounds(toolContext.getPaintInfo())
						.contains(toolContext.getPoint().getRealPoint()))
					segments.add(segment);
			
			if (segments.size() == 1) {
				
				Segment nearSegment = segments.getFirst();

				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown()) {

					double gridSize = ProjectUtils.getProject().getGridSize();

					// Horizontal segment on a grid line: both y values agree within 0.001, and y
					// modulo the grid size is within 0.001 of 0 or of the grid size. With grid
					// 0.5, y = 1.4996 leaves 0.4996 > 0.499 and counts; Math.abs also accepts
					// negative remainders.
					if (Tools.areApproximatelyEqual(nearSegment.getPoint1()
							.getY(),
							nearSegment.getPoint2().getY(), 0.001)
							&& (Math.abs(nearSegment.getPoint1().getY()
									% gridSize) < 0.001 || Math
									.abs(nearSegment.getPoint1().getY()
											% gridSize) > gridSize - 0.001)) {

						// Horizontal segment lying on a grid line: only the
						// vertical grid crossings are taken into account

						boolean nearAlone = false;

						// On such a segment only crossings with vertical grid lines are distinct
						// snap targets.
						SnappablePoint[] snappablePoints = Tools.arrayAmong(
								ToolUtils.getAllSnappablePoints(nearSegment),
								new Selector<SnappablePoint>() {
									@Override
									public boolean shouldSelect(
											final SnappablePoint t) {
										return t.isOnVerticalGrid();
									}
								});

						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint()
									.getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
								nearAlone = true;
								break;
							}
						}

						// Near a crossing the full grid overlay shows; elsewhere the horizontal
						// overlay shows, since the whole segment lies on a horizontal line.
						if (nearAlone) {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"horizontal_grid_layered_cursor.png");
						}
					} else if (Tools.areApproximatelyEqual(nearSegment
							.getPoint1().getX(), nearSegment.getPoint2().getX(),
							0.001)
							&& (Math.abs(nearSegment.getPoint1().getX()
									% gridSize) < 0.001 || Math
									.abs(nearSegment.getPoint1().getX()
											% gridSize) > gridSize - 0.001)) {

						// Vertical segment lying on a grid line: only the
						// horizontal grid crossings are taken into account

						boolean nearAlone = false;

						SnappablePoint[] snappablePoints = Tools.arrayAmong(
								ToolUtils.getAllSnappablePoints(nearSegment),
								new Selector<SnappablePoint>() {
									@Override
									public boolean shouldSelect(
											final SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});

						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint()
									.getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
								nearAlone = true;
								break;
							}
						}

						if (nearAlone) {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						}
					}

					// Segment in general position: all snappable points near the mouse at this
					// zoom are gathered.
					SnappablePoint[] snappablePoints = ToolUtils
							.getAllSnappablePoints(nearSegment);

					List2<SnappablePoint> nearSnappablePoints = new SmartList();

					for (SnappablePoint snappablePoint : snappablePoints) {
						if (snappablePoint.isNear(toolContext.getPoint()
								.getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
							nearSnappablePoints.add(snappablePoint);
						}
					}

					if (nearSnappablePoints.isEmpty()) {
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png");
					} else if (nearSnappablePoints.size() == 1) {
						if (nearSnappablePoints.getFirst()
								.isOnHorizontalGrid()) {
							if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"horizontal_grid_layered_cursor.png");
							}
						} else if (nearSnappablePoints.getFirst()
								.isOnVerticalGrid()) {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png");
						}
					} else {
						// With several near points the closest one decides the overlay; on ties
						// the earlier point is kept.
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
						} else if (nearestSnappablePoint.isOnVerticalGrid()) {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png");
						}
					}
				} else {
					return Image.getImage("draw_cursor.png",
							"segment_layered_cursor.png");
				}
			} else if (!segments.isEmpty()) {
				// Several hit segments mean no segment is chosen, so only the plural segments
				// overlay shows.
				return Image.getImage("draw_cursor.png",
						"segments_layered_cursor.png");
			} else if (ProjectUtils.getProject().isSnapToGrid()
					&& MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown()) {

				// Index 0 of the result pairs with the horizontal overlay and index 1 with the
				// vertical overlay.
				boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
						ProjectUtils.getProject(), toolContext.getPoint()
								.getRealPoint(), toolContext.getPaintInfo().getZoomFactor());

				if (pointNearTheGrid[0]) {
					if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png",
								"grid_layered_cursor.png");
					} else {
						return Image.getImage("draw_cursor.png",
								"horizontal_grid_layered_cursor.png");
					}
				} else if (pointNearTheGrid[1]) {
					return Image.getImage("draw_cursor.png",
							"vertical_grid_layered_cursor.png");
				} else {
					return Image.getImage("draw_cursor.png");
				}
			} else {
				return Image.getImage("draw_cursor.png");
			}
		} 
		else {
			// During a drag the end point only snaps to the grid, so only grid overlays are shown.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown()) {

				boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
						ProjectUtils.getProject(), toolContext.getPoint()
								.getRealPoint(), toolContext.getPaintInfo().getZoomFactor());

				if (pointNearTheGrid[0]) {
					if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png",
								"grid_layered_cursor.png");
					} else {
						return Image.getImage("draw_cursor.png",
								"horizontal_grid_layered_cursor.png");
					}
				} else if (pointNearTheGrid[1]) {
					return Image.getImage("draw_cursor.png",
							"vertical_grid_layered_cursor.png");
				} else {
					return Image.getImage("draw_cursor.png");
				}
			} else {
				return Image.getImage("draw_cursor.png");
			}
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image
				.getIcon(new String[] { "draw_anchor_icon.png" });
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_tirant_tip");
	}

	/**
	 * Any two instances of this tool compare equal; the tool is matched by type alone.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof AnchorCreationTool;
	}
	
	@Override
	public void load() {
	}
	
	@Override
	public void unload() {
	}

	@Override
	public String getHelpString() {		
		return "";
	}

}
