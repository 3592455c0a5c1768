/*
 * Base for the soil-layer affectation tool, which works on polygons. Dragging pans the graphical
 * panel and the wheel zooms it. Hit-testing over the project's polygons drives both the selectable
 * set and the cursor shape. The icon and tooltip are fixed here, while click handling is left to
 * subclasses. The lastDragPoint field links drag, drop and cursor choice, so it must be cleared by
 * a drop after each drag.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

public abstract class AbstractSoilLayerAffectationTool implements Tool<Polygon> {
	
	/**
	 * Protected so that subclasses can read or reset the drag state; null means no drag is in
	 * progress.
	 */
	protected java.awt.Point lastDragPoint = null;
	
	protected AbstractSoilLayerAffectationTool() {
	}
	
	public void processMouseDoubleClicked(ToolContext<Polygon> toolContext) {
	}
	
	/**
	 * Translation equals the component-pixel delta divided by the zoom factor; a 30-pixel move at
	 * zoom 1.5 pans 20 model units.
	 */
	public void processMouseDragged(ToolContext<Polygon> toolContext) {
		if (lastDragPoint == null)
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}
	
	public void processMouseDropped(ToolContext<Polygon> toolContext) {
		lastDragPoint = null;
	}
	
	/**
	 * Zooms in around the mouse by 1.1 per negative notch, and zooms out around the paint zone's
	 * centre by 1/1.1 per positive notch.
	 */
	public void processMouseWheelMoved(ToolContext<Polygon> toolContext) {
		if (toolContext.getWheelRotation() < 0)
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		else {
			java.awt.Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(
					panelDimension.width / 2,
					panelDimension.height / 2));
		}
	}
	
	public boolean processKeyEvent(ToolContext<Polygon> toolContext) {
		return false;
	}
	
	public void processSelection(ToolContext<Polygon> toolContext) {
	}
	
	/**
	 * A previously selected polygon still under the cursor is returned alone, so repeated hits
	 * keep the same choice among overlapping polygons.
	 */
	public Polygon[] getSelectablePaintables(ToolContext<Polygon> toolContext) {
		// We want to select the polygon we previously selected if it can be selected
		if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			return new Polygon[] {toolContext.getPreviouslySelectedPaintable()};
		List2<Polygon> paintables = new SmartList<Polygon>();
		for (Polygon polygon : ProjectUtils.getProject().getPolygons())
			if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				paintables.add(polygon);
		if (!paintables.isEmpty())
			return paintables.toArray(new Polygon[paintables.size()]);
		return new Polygon[0];
	}
	
	/**
	 * Polygons stay selected when this tool is active, and any other paintable is dropped.
	 */
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof Polygon;
	}
	
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}
	
	public void paint(ToolContext<Polygon> toolContext) {
	}
	
	/**
	 * The polygon overlay is shown only when exactly one polygon is selectable under the mouse,
	 * computed through getSelectablePaintables with a rebuilt context. Otherwise the plain select
	 * cursor is shown.
	 */
	public BufferedImage getCursorImage(ToolContext<Polygon> toolContext) {
		if (lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		Paintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
		if (selectablePaintables.length == 1 && selectablePaintables[0] instanceof Polygon)
			return Image.getImage("draw_cursor.png", "polygon_layered_cursor.png");
		else
			return Image.getImage("select_cursor.png");
	}
	
	public ImageIcon getIcon() {
		return Image.getIcon("soil_layer_affectation_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_affectation_couche_sol");
	}
	
	public void unload() {
	}
}
