/*
 * Zooms to a rectangle dragged in model coordinates. During the drag, the rectangle is painted
 * dashed, and on release the view zooms to its bounds. A Ctrl-drag pans instead, a double click
 * doubles the scale at the cursor, and the wheel zooms. startDragPoint and endDragPoint hold the
 * rectangle, lastDragPoint holds the pan position, and all three are cleared on drop.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class WindowZoomTool implements Tool<Paintable> {
	
	/**
	 * Model-space corner where the rectangle drag began; non-null means a rectangle drag is in
	 * progress.
	 */
	private Point2D startDragPoint;
	private Point2D endDragPoint;
	/**
	 * Component-space position of the previous pan event, used only while Ctrl-panning.
	 */
	private Point lastDragPoint;
	
	public WindowZoomTool() {
		endDragPoint = null;
		startDragPoint = null;
		lastDragPoint = null;
	}
	
	public void processMouseClicked(ToolContext<Paintable> toolContext) {
		
	}
	
	public void processMouseDoubleClicked(ToolContext<Paintable> toolContext) {
		// Doubles the scale around the double-clicked point.
		MainFrame.getMainFrame().getGraphicalPanel().scale(2, toolContext.getPoint().getComponentPoint());
	}
	
	public void processMouseRightClicked(ToolContext<Paintable> toolContext) {
		
	}
	
	public synchronized void processMouseDragged(ToolContext<Paintable> toolContext) {
		
		// Ctrl pans only if no rectangle has been started, so pressing Ctrl mid-rectangle keeps
		// extending the rectangle.
		if (MainFrame.getMainFrame().isCtrlDown() && startDragPoint == null) {
			if (lastDragPoint == null) lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			
			// Pixel delta divided by zoom gives model-unit pan, e.g. 30 px at zoom 3 pans 10.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(- lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) 
					/ toolContext.getPaintInfo().getZoomFactor(), 
					(- lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) 
					/ toolContext.getPaintInfo().getZoomFactor());
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			
		} else {
			// The start corner is fixed once, from the press point, on the first drag event.
			if (startDragPoint == null) startDragPoint = toolContext.getInitialPoint().getRealPoint();
			endDragPoint = toolContext.getCurrentPoint().getRealPoint();
		}
		
	}
	
	public void processMouseDropped(ToolContext<Paintable> toolContext) {
		
		// A Ctrl-pan leaves startDragPoint null, so releasing after panning zooms nothing.
		if (startDragPoint != null) {
			Rectangle2D rectangle = new Rectangle2D.Double();
			// setFrameFromDiagonal accepts the two corners in any order, so dragging up-left works
			// as well as down-right.
			rectangle.setFrameFromDiagonal(startDragPoint, endDragPoint);
			MainFrame.getMainFrame().getGraphicalPanel().zoomToBounds(new DefaultGraphicalBounds(rectangle), true);
		}
		
		endDragPoint = null;
		startDragPoint = null;
		lastDragPoint = null;
		
	}
	
	public void processMouseWheelMoved(ToolContext<Paintable> toolContext) {
		if (toolContext.getWheelRotation() < 0)
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1,-toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());
		else {
			java.awt.Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1 / Math.pow(1.1,toolContext.getWheelRotation()),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// After a wheel zoom mid-drag, the far corner jumps to the cursor's new model position so
		// the rectangle stays under the pointer.
		if (startDragPoint != null) {
			endDragPoint = toolContext.getPoint().getRealPoint();
		}
	}
	
	public boolean processKeyEvent(ToolContext<Paintable> toolContext) {
		
		return false;
		
	}
	
	public void processSelection(ToolContext<Paintable> toolContext) {
		
	}
	
	public Paintable[] getSelectablePaintables(ToolContext<Paintable> toolContext) {
		// No paintables are selectable, so this tool never changes the selection, while
		// shouldRemainSelected keeps any existing one.
		return new Paintable[0];
	}
	
	public boolean shouldRemainSelected(Paintable paintable) {
		return true;
	}
	
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}
	
	public void paint(ToolContext<Paintable> toolContext) {
		if (startDragPoint == null) return;
		Rectangle2D rectangle = new Rectangle2D.Double();
		// Y values are negated for painting, whereas the drop handler passes the un-negated
		// rectangle to zoomToBounds.
		rectangle.setFrameFromDiagonal(startDragPoint.getX(), - startDragPoint.getY(), endDragPoint.getX(), - endDragPoint.getY());
		// A width-1 dashed stroke (6 on, 6 off), built with the paint info.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] {6, 6}, 0, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);
		toolContext.getGraphics2D().draw(rectangle);
	}
	
	public BufferedImage getCursorImage(ToolContext<Paintable> toolContext) {
		// The move cursor shows during a pan or while Ctrl is held; otherwise the window-zoom
		// cursor shows.
		if (lastDragPoint == null && ! (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
			return Image.getImage("select_cursor.png", "window_zoom_layered_cursor.png");
		else return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
	}
	
	public ImageIcon getIcon() {
		return Image.getIcon("window_zoom_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("zoom_fenetre");
	}
	
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof WindowZoomTool;
	}
	
	public void load() {
		
	}
	
	public void unload() {
		
	}
	
	public String getHelpString() {
		return "";
	}
	
}
