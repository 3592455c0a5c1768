/*
 * Lets the user toggle whether a wall is enabled on the project's current stage, and pan and zoom
 * the drawing. A left click on the selected wall records a WallActivationEdit with the undo
 * manager. A right click opens a context menu for either the project or the clicked wall. Dragging
 * pans the view and the wheel zooms it. The cursor shows what a click would do. lastDragPoint is
 * the only state: it is set during a drag and cleared on drop, and the cursor choice depends on
 * it.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.WallActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class WallActivationTool implements Tool<Wall> {
	
	/**
	 * Component-space position of the previous drag event, or null when no drag is in progress; it
	 * turns absolute drag positions into per-event deltas.
	 */
	private Point lastDragPoint;
	
	public WallActivationTool() {
		lastDragPoint = null;
	}
	
	public void processMouseClicked(ToolContext<Wall> toolContext) {
		// A click with no wall selected does nothing.
		if (toolContext.getSelectedPaintable() == null) return;
		// The edit is built against the stage that is current at click time, and the result of its
		// doo() is what the undo manager receives.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new WallActivationEdit(toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
		// updateAll runs after every toggle so the frame reflects the new wall state.
		MainFrame.getMainFrame().updateAll();
	}
	
	public void processMouseDoubleClicked(ToolContext<Wall> toolContext) {
		
	}
	
	public void processMouseRightClicked(ToolContext<Wall> toolContext) {
		
		JPopupMenu popupMenu = new JPopupMenu();
		 
		// With nothing selected, the menu offers project-level actions; otherwise it offers
		// actions for the selected wall.
		if (toolContext.getSelectedPaintable() == null) {
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
			popupMenu.addSeparator();
			popupMenu.add(
					new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", 
							Image.getIcon("modify_grid_icon.png"), 
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									// Constructing the wizard is the whole action taken here.
									AdvancedParametersWizard wizard = new AdvancedParametersWizard();
								}
							}
							));
			popupMenu.add(
					new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), 
							Image.getIcon("zoom_init_icon.png"), 
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
								}
							}
							));
			
		} else {
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("mur") + " " + toolContext.getSelectedPaintable().getName()));
			popupMenu.addSeparator();
			// The label and icon say "desactiver" only when a current stage exists and the wall is
			// enabled on it; with no stage they fall back to "activer".
			JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().isWallEnabled(toolContext.getSelectedPaintable()) ? "desactiver" : "activer"), Image.getIcon(ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().isWallEnabled(toolContext.getSelectedPaintable()) ? "wall_deactivation_icon.png" : "wall_activation_icon.png"));
			// The toggle is greyed out when there is no current stage, because the edit needs one.
			activationMenuItem.setEnabled(ProjectUtils.getProject().getCurrentStage() != null);
			activationMenuItem.addActionListener(
					new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getUndoManager().addEdit(
									new WallActivationEdit((Wall) getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
							MainFrame.getMainFrame().updateAll();
						}
					}
			);
			popupMenu.add(activationMenuItem);
			popupMenu.add(
					new ContextualMenuItem(Resource.getLabel("zoomer_sur"), 
							Image.getIcon("zoom_to_selected_paintable_icon.png"), 
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
								}
							}
							));
		}
		
		// The popup opens at the click's component coordinates on the paint panel.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
		
	}
	
	public void processMouseDragged(ToolContext<Wall> toolContext) {
		
		// The first drag event of a gesture measures from the press point.
		if (lastDragPoint == null) lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		
		// Pixel deltas are divided by the zoom factor to give model-unit pan; e.g. a 20-pixel move
		// at zoom 2 translates by 10.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(- lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) 
				/ toolContext.getPaintInfo().getZoomFactor(), 
				(- lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) 
				/ toolContext.getPaintInfo().getZoomFactor());
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		
	}
	
	public void processMouseDropped(ToolContext<Wall> toolContext) {
		
		// Clearing this ends the drag and makes the next drag restart from its own press point.
		lastDragPoint = null;
		
	}
	
	public void processMouseWheelMoved(ToolContext<Wall> toolContext) {
		// A negative rotation zooms in around the cursor by 1.1^n (rotation -2 gives 1.21). A
		// positive rotation zooms out around the panel centre by 1/1.1^n (rotation 3 gives about
		// 0.751).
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
	}
	
	public boolean processKeyEvent(ToolContext<Wall> toolContext) {
		return false;
	}
	
	public void processSelection(ToolContext<Wall> toolContext) {
		
	}
	
	public Wall[] getSelectablePaintables(ToolContext<Wall> toolContext) {
		
		// A previously selected wall that still contains the point wins outright, so overlapping
		// walls don't steal the selection.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) 
			return new Wall[] {toolContext.getPreviouslySelectedPaintable()};
		
		List2<Wall> paintables = new SmartList<Wall>();
		// Otherwise every wall whose selection bounds contain the point is returned, in project
		// order; with no hits, the result is an empty array.
		for (Wall wall : ProjectUtils.getProject().getWalls()) {
			if (wall.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				paintables.add(wall);
		}
		if (! paintables.isEmpty()) return paintables.toArray(new Wall[paintables.size()]);
		return new Wall[0];
	}
	
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only walls stay selected while this tool is active.
		return (paintable instanceof Wall);
	}
	
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}
	
	public void paint(ToolContext<Wall> toolContext) {
		
	}
	
	public BufferedImage getCursorImage(ToolContext<Wall> toolContext) {
		// The hover cursor is computed only when not dragging and Ctrl isn't held; the
		// initialization check avoids touching the frame before it exists.
		if (lastDragPoint == null && ! (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			Paintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			// Without a stage, nothing can be toggled, so the plain select cursor is used. One
			// wall under the cursor shows the toggle it would get, and several walls show a
			// generic walls overlay.
			if (ProjectUtils.getProject().getCurrentStage() == null)
				return Image.getImage("select_cursor.png");
			else if (selectablePaintables.length == 1)
				return Image.getImage("select_cursor.png",
						ProjectUtils.getProject().getCurrentStage().isWallEnabled((Wall) selectablePaintables[0])
						? "deactivation_layered_cursor.png"
						: "activation_layered_cursor.png",
						"wall_layered_cursor.png");
			else if (selectablePaintables.length > 1)
				return Image.getImage("select_cursor.png",
						"walls_layered_cursor.png");
			return Image.getImage("select_cursor.png");
		} else return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
	}
	
	public ImageIcon getIcon() {
		return Image.getIcon("wall_activation_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_activation_mur");
	}
	
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof WallActivationTool;
	}
	
	public void load() {
		
	}
	
	public void unload() {
		
	}
	
	public String getHelpString() {
		return "";
	}
	
}
