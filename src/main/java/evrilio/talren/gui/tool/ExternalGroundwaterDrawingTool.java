/*
 * Lets the user add, move, delete and select the external groundwater points of the project's
 * current stage, and pan and zoom the view. A click on an empty spot creates a point through an
 * undoable addition edit, inserted at the index given by the abscissa order algorithm. A click on
 * an existing point selects it instead. A drag either moves the selected point or translates the
 * view: startDragPoint and endDragPoint record a move and feed the arrow drawn by paint, while
 * lastDragPoint records a translation; the drop handler and the cursor choice read these fields
 * and the drop handler clears them. Unless Alt is held, positions are snapped whenever the project
 * has snap to grid enabled.
 */
package evrilio.talren.gui.tool;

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
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ExternalGroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.ExternalGroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointModificationEdit;

/**
 * This class represents the tool for drawing external groundwater points.
 */
public class ExternalGroundwaterDrawingTool implements Tool<ExternalGroundwaterPoint> {
	/** Start point during drag and drop. */
	private Vertex startDragPoint;
	
	/** End point during drag and drop. */
	private Vertex endDragPoint = null;
	
	/** Last component point during a translation of the view. */
	private Point lastDragPoint;
	
	/**
	 * Constructor of the external groundwater drawing tool.
	 */
	public ExternalGroundwaterDrawingTool() {
		super();
		// Both drag fields start null, which every handler reads as no drag in progress.
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}
	
	@Override
	public void processMouseClicked(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// Creation and click selection only happen when nothing is selected; a click with a
		// selection is ignored.
		if (toolContext.getSelectedPaintable() != null) {
			return;
		}
		Point2D p = toolContext.getPoint().getRealPoint();
		// Holding Alt bypasses snapping even when the project snaps to grid.
		if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
			p = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), p, toolContext.getPaintInfo().getZoomFactor());
		}
		for (final ExternalGroundwaterPoint egp : ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
			// A click on the exact position of an existing point selects that point instead of
			// creating a duplicate there.
			if (egp.equals(p)) { // double point
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(egp);
				// Pushes the new selection into the property panel, if that panel is the external
				// groundwater one.
				processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(egp).buildForProcessSelection());
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}
		final ExternalGroundwaterPoint egp = new StandardExternalGroundwaterPoint(ProjectUtils.getProject().getCurrentStage(), p.getX(), p.getY());
		// The insertion index is computed from the existing points before the edit runs, so the
		// new point keeps abscissa order; doo() applies the edit, and its result is recorded so it
		// can be undone.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new ExternalGroundwaterPointAdditionEdit(egp,
						ProjectUtils.getProject().getCurrentStage(),
						IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(egp, ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoints())
				).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(egp);
		// The property panel is replaced for the current stage even if the same kind of panel is
		// already shown.
		MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(new ExternalGroundwaterPropertyPanel(ProjectUtils.getProject().getCurrentStage()))
		);
		MainFrame.getMainFrame().updateAll();
	}
	
	@Override
	public void processMouseDoubleClicked(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// nothing
	}
	
	@Override
	public void processMouseRightClicked(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// nothing
	}
	
	@Override
	public synchronized void processMouseDragged(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// By operator precedence this reads (selection and no Ctrl) or a move already started, so
		// a started move continues even if Ctrl is pressed or the selection changes mid-drag.
		// Otherwise the drag pans the view.
		if ((toolContext.getSelectedPaintable() != null) && !MainFrame.getMainFrame().isCtrlDown() || (this.startDragPoint != null)) { // movement of a point of external groundwater
			if (this.startDragPoint == null) {
				// The start is fixed on the first drag event and kept until the drop clears it.
				this.startDragPoint = toolContext.getSelectedPaintable();
			}
			final ExternalGroundwaterPoint[] selectablePaintables = this.getSelectablePaintables(
					ToolContextBuilder.builder(ExternalGroundwaterPoint.class).setPoint(toolContext.getCurrentPoint()).setPaintInfo(toolContext.getPaintInfo()).buildForGetSelectablePaintables()
					);
			// When exactly one point lies under the cursor, the arrow ends on it. With zero or
			// several, it ends on the possibly snapped cursor position.
			if (selectablePaintables.length == 1) {
				this.endDragPoint = selectablePaintables[0];
			} else {
				Point2D p = toolContext.getCurrentPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					p = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), p, toolContext.getPaintInfo().getZoomFactor());
				}
				this.endDragPoint = new VertexPoint(p);
			}
		} else { // translation
			if (this.lastDragPoint == null) {
				// The first translation event measures from where the drag began.
				this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			// Pixel deltas are divided by the zoom factor to get real units; for example, a 20
			// pixel move at zoom 10 translates by 2.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(-this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
					(-this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor()
					);
			// Storing the current point makes each event translate only by its own increment.
			this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		}
	}
	
	@Override
	public void processMouseDropped(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// The move fields are cleared before any early return, so paint stops drawing the arrow
		// whatever the outcome.
		this.endDragPoint = null;
		this.startDragPoint = null;
		// A null lastDragPoint means the drag was not a translation, so with a selection it was a
		// move.
		if ((toolContext.getSelectedPaintable() != null) && (this.lastDragPoint == null)) { // movement of a point of external groundwater
			this.lastDragPoint = null;
			final ExternalGroundwaterPoint[] selectablePaintables = this.getSelectablePaintables(
					ToolContextBuilder.builder(ExternalGroundwaterPoint.class).setPoint(toolContext.getFinalPoint()).setPaintInfo(toolContext.getPaintInfo()).buildForGetSelectablePaintables()
					);
			// A drop onto any single point, including the moved point's own spot, cancels the move
			// without an edit.
			if (selectablePaintables.length == 1) { // dropped onto an existing point
				return;
			}
			Point2D p = toolContext.getFinalPoint().getRealPoint();
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				p = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), p, toolContext.getPaintInfo().getZoomFactor());
				// The duplicate check runs only on snapped positions; an unsnapped drop is never
				// compared with existing points.
				for (final ExternalGroundwaterPoint egp : ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
					if (egp.equals(p)) { // double point
						return;
					}
				}
			}
			// Moves the selected point to p through an undoable modification edit.
			MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointModificationEdit(toolContext.getSelectedPaintable(), p).doo());
			MainFrame.getMainFrame().updateAll();
		} else {
			// Resets the translation reference so the next pan starts from its own initial point.
			this.lastDragPoint = null;
		}
	}
	
	@Override
	public void processMouseWheelMoved(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// A negative rotation zooms in around the cursor by 1.1 per notch; rotation -2 gives a
		// factor of 1.21.
		if (toolContext.getWheelRotation() < 0) { // zoom in
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else { // zoom out
			// A positive rotation zooms out around the paint zone centre; rotation 1 gives about
			// 0.909. A zero rotation lands here and scales by 1.
			final Dimension d  = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(d.width / 2, d.height / 2));
		}
		// After zooming, the same screen position maps to a new real point, so the arrow end is
		// recomputed as in processMouseDragged.
		if ((this).startDragPoint != null) { // dragging
			final ExternalGroundwaterPoint[] selectablePaintables = this.getSelectablePaintables(
					ToolContextBuilder.builder(ExternalGroundwaterPoint.class).setPoint(toolContext.getPoint()).setPaintInfo(toolContext.getPaintInfo()).buildForGetSelectablePaintables()
					);
			if (selectablePaintables.length == 1) {
				this.endDragPoint = selectablePaintables[0];
			} else {
				Point2D p = toolContext.getPoint().getRealPoint();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					p = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), p, toolContext.getPaintInfo().getZoomFactor());
				}
				this.endDragPoint = new VertexPoint(p);
			}
		}
	}
	
	@Override
	public boolean processKeyEvent(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// Acts only on a Delete or Backspace press without any modifier key.
		if (((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE) || (toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)) && (toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED) && (toolContext.getKeyEvent().getModifiers() == 0)) {
			if (toolContext.getSelectedPaintable() != null) {
				final ExternalGroundwaterPoint egp = toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointDeletionEdit(egp, ProjectUtils.getProject().getCurrentStage()).doo());
				MainFrame.getMainFrame().updateAll();
				// Consuming the event and returning true reports that it was handled.
				toolContext.getKeyEvent().consume();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void processSelection(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// The selection is forwarded only when the external groundwater panel is shown; otherwise
		// nothing happens.
		if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof ExternalGroundwaterPropertyPanel)) {
			return;
		}
		((ExternalGroundwaterPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedExternalGroundwaterPoint(toolContext.getSelectedPaintable());
	}
	
	@Override
	public ExternalGroundwaterPoint[] getSelectablePaintables(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// If the previously selected point still contains the position, it wins alone, so the
		// selection stays stable among overlapping points.
		if ((toolContext.getPreviouslySelectedPaintable() != null) && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new ExternalGroundwaterPoint[] {toolContext.getPreviouslySelectedPaintable()};
		}
		final List2<ExternalGroundwaterPoint> externalGroundwaterPoints = new SmartList<>();
		for (final ExternalGroundwaterPoint egp : ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
			// Otherwise it collects every point whose selection bounds contain the position. The
			// array is empty when none match.
			if (egp.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				externalGroundwaterPoints.add(egp);
			}
		}
		return externalGroundwaterPoints.toArray(new ExternalGroundwaterPoint[externalGroundwaterPoints.size()]);
	}
	
	@Override
	public boolean shouldRemainSelected(final Paintable paintable) {
		// Points of any other type lose their selection when this tool is active.
		return paintable instanceof ExternalGroundwaterPoint;
	}
	
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// A Ctrl drag pans the view, so it keeps the current selection. Before the main frame
		// exists, the answer is always true.
		return !MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown();
	}
	
	@Override
	public void paint(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// little mark of the mouse cursor
		final Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		// The red mark appears only when the zoom factor exceeds 2000. It is a circle of fixed
		// real size centred on the cursor. As everywhere in paint, Y is negated for drawing.
		if ((0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) && (mousePosition != null)) {
			toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
			final Dimension d = toolContext.getPaintInfo().getPaintZoneDimensions();
			final Point2D p = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), d.width, d.height);
			toolContext.getGraphics2D().fill(new Ellipse2D.Double(p.getX() - 0.0011899999999999999, -p.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
		}
		// With no move drag, this branch previews the dashed links a click would create to the
		// neighbouring points.
		if (this.startDragPoint == null) { // possibly preview of the link to the neighbouring points
			if (mousePosition == null) {
				return;
			}
			if (ProjectUtils.getProject().getCurrentStage() == null) {
				return;
			}
			// With no existing points there is no neighbour to link, so nothing is previewed.
			if (ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPointCount() == 0) {
				return;
			}
			final Dimension d = toolContext.getPaintInfo().getPaintZoneDimensions();
			Point2D p = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), d.width, d.height);
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				p = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), p, toolContext.getPaintInfo().getZoomFactor());
			}
			for (final ExternalGroundwaterPoint egp : ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
				// Hovering over an existing point selects it rather than previewing a new one.
				// This causes a selection change and a full update from inside paint, only when the
				// point is not selected yet, so the repaint that follows does not select it again.
				if (egp.equals(p)) {
					if (toolContext.getSelectedPaintable() != egp) {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(egp);
						processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(egp).buildForProcessSelection());
						MainFrame.getMainFrame().updateAll();
					}
					return;
				}
			}
			// This temporary point is never added to the stage; it only serves to compute the
			// index the new point would take.
			final ExternalGroundwaterPoint egp = new StandardExternalGroundwaterPoint(ProjectUtils.getProject().getCurrentStage(), p.getX(), p.getY());
			final int index = IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(egp, ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoints());
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, 0, 2, 10, new float[] {6, 6}, 0, true, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.gray);
			// Index i means the new point would sit before the current point i. For example, index
			// 2 among three points links it to points 1 and 2. At index 0 only the next link is
			// drawn, and at index equal to the count only the previous one is drawn.
			if (index > 0) {
				final ExternalGroundwaterPoint previous = ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoint(index - 1);
				toolContext.getGraphics2D().draw(new Line2D.Double(p.getX(), -p.getY(), previous.getX(), -previous.getY()));
			}
			if (index < ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPointCount()) {
				final ExternalGroundwaterPoint next = ProjectUtils.getProject().getCurrentStage().getExternalGroundwaterPoint(index);
				toolContext.getGraphics2D().draw(new Line2D.Double(p.getX(), -p.getY(), next.getX(), -next.getY()));
			}
		} else { // drag and drop
			// line
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.black);
			// endDragPoint is set in the same drag event that sets startDragPoint, so it is
			// available here.
			toolContext.getGraphics2D().draw(new Line2D.Double(this.startDragPoint.getX(), -this.startDragPoint.getY(), this.endDragPoint.getX(), -this.endDragPoint.getY()));
			// arrow
			final double absoluteAngle = Tools.getAbsoluteAngle(this.endDragPoint.getPoint2D(), this.startDragPoint.getPoint2D());
			double length = this.startDragPoint.distance(this.endDragPoint.getPoint2D());
			// The length is clamped to 50 pixels in real units, then divided by 2.5 and by 3. At
			// zoom 10, a 100-unit drag clamps to 5, giving 2, and head strokes of about 0.67,
			// which is 6.7 pixels.
			length = Tools.restrict(length, 0, 50 / toolContext.getPaintInfo().getZoomFactor());
			length /= 2.5;
			toolContext.getGraphics2D().draw(new Line2D.Double(this.endDragPoint.getX(), -this.endDragPoint.getY(), this.endDragPoint.getX() + length / 3 * Math.cos(absoluteAngle + Math.PI / 6), -this.endDragPoint.getY() - length / 3 * Math.sin(absoluteAngle + Math.PI / 6)));
			toolContext.getGraphics2D().draw(new Line2D.Double(this.endDragPoint.getX(), -this.endDragPoint.getY(), this.endDragPoint.getX() + length / 3 * Math.cos(absoluteAngle - Math.PI / 6), -this.endDragPoint.getY() - length / 3 * Math.sin(absoluteAngle - Math.PI / 6)));
		}
	}
	
	/**
	 * Method allowing to display the proper cursor depending on the current state of the tool and of the magnetization.
	 * 
	 * @param toolContext the context of the tool.
	 * @return the image of the cursor.
	 */
	@Override
	public BufferedImage getCursorImage(final ToolContext<ExternalGroundwaterPoint> toolContext) {
		// A pan in progress or a held Ctrl, with no point move running, shows the move and zoom
		// cursor.
		if (((this.lastDragPoint != null) || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && (this.startDragPoint == null)) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
			final ExternalGroundwaterPoint[] selectablePaintables = this.getSelectablePaintables(
					ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables()
					);
			// The overlay distinguishes a single point under the cursor from several.
			if (selectablePaintables.length == 1) {
				return Image.getImage("move_cursor.png", "external_groundwater_point_layered_cursor.png");
			} else if (selectablePaintables.length >= 2) {
				return Image.getImage("move_cursor.png", "external_groundwater_points_layered_cursor.png");
			} else {
				// Over empty space, the magnetization analysis picks the overlay. X min and X max
				// take precedence over the grid, and the base image shows move during a drag and
				// draw otherwise.
				if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
					final MagnetizationResult2 magnetizationResult = ToolUtils.analyzeMagnetization(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
					if (magnetizationResult.isMagnetizedOnXMin()) {
						if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
							return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_and_horizontal_grid_layered_cursor.png");
						} else {
							return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_layered_cursor.png");
						}
					} else if (magnetizationResult.isMagnetizedOnXMax()) {
						if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
							return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_and_horizontal_grid_layered_cursor.png");
						} else {
							return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_layered_cursor.png");
						}
					} else if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
						if (magnetizationResult.isMagnetizedOnVerticalGrid()) {
							return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "grid_layered_cursor.png");
						} else {
							return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					} else if (magnetizationResult.isMagnetizedOnVerticalGrid()) {
						return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "vertical_grid_layered_cursor.png");
					} else {
						// Snapping is on but nothing is magnetized here, so there is no overlay.
						return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
					}
				} else {
					return Image.getImage(this.startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
				}
			}
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon(new String[] {"draw_external_groundwater_icon.png"});
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_nappe_exterieure_tip");
	}
	
	@Override
	public boolean equals(final Tool<?> anotherTool) {
		// Any instance of this tool equals any other, since the tool's state lives only in its
		// drag fields.
		return anotherTool instanceof ExternalGroundwaterDrawingTool;
	}
	
	@Override
	public void load() {
		// nothing
	}
	
	@Override
	public void unload() {
		// nothing
	}
	
	@Override
	public String getHelpString() {
		// This tool provides no help text.
		return "";
	}
	
}
