/*
 * Base for tools that apply an edit to a single project point while also letting the user pan and
 * zoom the graphical panel. Concrete subclasses supply the edit through getEdit, and a click
 * applies it when exactly one point lies under the cursor. Dragging pans the view and wheel
 * rotation zooms it. The lastDragPoint field is shared by the drag, drop and cursor methods, so a
 * drop must follow each drag sequence to restore the normal cursor.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.TalrenEdit;

public abstract class AbstractPointModificationTool implements Tool<Point> {
	
	/**
	 * Component-space position of the previous drag event, or null when no drag is in progress; it
	 * is set on the first drag, advanced on each later drag and cleared on drop.
	 */
	private java.awt.Point lastDragPoint = null;
	
	protected AbstractPointModificationTool() {
	}
	
	/**
	 * Hit-tests every project point against its selection bounds at the click's real (model)
	 * location, so overlapping points can produce several matches.
	 */
	public void processMouseClicked(ToolContext<Point> toolContext) {
		Point2D location = toolContext.getPoint().getRealPoint();
		List2<Point> points = new SmartList<Point>();
		for (Point point : ProjectUtils.getProject().getPoints())
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
				points.add(point);
		// An ambiguous click on two or more points, or a click on empty space, applies no edit,
		// but the frame is still refreshed.
		if (points.size() == 1)
			MainFrame.getMainFrame().getUndoManager().addEdit(getEdit(points.getFirst()).doo());
		MainFrame.getMainFrame().updateAll();
	}
	
	public void processMouseDoubleClicked(ToolContext<Point> toolContext) {
	}
	
	/**
	 * A right click is rebuilt as a plain click context, so it applies the same edit as a left
	 * click.
	 */
	public void processMouseRightClicked(ToolContext<Point> toolContext) {
		processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
	}
	
	/**
	 * Pans by the component-pixel delta since the last drag event divided by the zoom factor,
	 * turning screen pixels into model units; for example, a 20-pixel move at zoom 2 translates by
	 * 10.
	 */
	public synchronized void processMouseDragged(ToolContext<Point> toolContext) {
		if (lastDragPoint == null)
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}
	
	/**
	 * Clearing the point makes the next drag start again from its initial point and restores the
	 * normal cursor.
	 */
	public void processMouseDropped(ToolContext<Point> toolContext) {
		lastDragPoint = null;
	}
	
	/**
	 * A negative rotation zooms in by 1.1 per notch around the mouse position (rotation -2 gives
	 * factor 1.21). A positive rotation zooms out around the centre of the paint zone (rotation 3
	 * gives 1/1.331, about 0.751).
	 */
	public void processMouseWheelMoved(ToolContext<Point> toolContext) {
		if (toolContext.getWheelRotation() < 0)
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		else {
			java.awt.Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(
					panelDimension.width / 2,
					panelDimension.height / 2));
		}
	}
	
	public boolean processKeyEvent(ToolContext<Point> toolContext) {
		return false;
	}
	
	public abstract TalrenEdit getEdit(Point point);
	
	public void processSelection(ToolContext<Point> toolContext) {
	}
	
	/**
	 * Any point under the cursor is offered, unlike a click, which needs exactly one; the returned
	 * array is empty when none matches.
	 */
	public Point[] getSelectablePaintables(ToolContext<Point> toolContext) {
		// We want to select the point we previously selected if it can be selected
		if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			return new Point[] {toolContext.getPreviouslySelectedPaintable()};
		List2<Point> points = new SmartList<Point>();
		for (Point point : ProjectUtils.getProject().getPoints())
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				points.add(point);
		return points.toArray(new Point[points.size()]);
	}
	
	public boolean shouldRemainSelected(Paintable paintable) {
		return false;
	}
	
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}
	
	public void paint(ToolContext<Point> toolContext) {
	}
	
	/**
	 * While dragging or holding Ctrl, the move/zoom cursor wins. Otherwise the cursor overlay
	 * reflects how many points lie under the mouse: none, one, or several.
	 */
	public BufferedImage getCursorImage(ToolContext<Point> toolContext) {
		if (lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		List2<Point> points = new SmartList<Point>();
		for (Point point : ProjectUtils.getProject().getPoints())
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				points.add(point);
		if (points.size() == 1)
			return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
		if (points.isEmpty())
			return Image.getImage("draw_cursor.png");
		return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
	}
	
	/**
	 * Two tools compare equal when they have the same runtime class, so separate instances of one
	 * subclass match. This takes a Tool parameter and so overloads Object.equals rather than
	 * overriding it.
	 */
	public boolean equals(Tool<?> anotherTool) {
		if (anotherTool == null)
			return false;
		return anotherTool.getClass().equals(getClass());
	}
	
	public void load() {
	}
	
	public void unload() {
	}
}
