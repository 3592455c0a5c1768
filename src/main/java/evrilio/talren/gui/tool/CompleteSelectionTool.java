/*
 * Lets the user select drawing elements and move around the graphical view: double-click zooms in,
 * dragging pans, the wheel zooms, right click opens a view menu, and Delete or Backspace removes
 * the selected element through an undoable edit. Selection first asks getSelectablePaintables
 * which elements lie under the pointer, using a fixed type priority. processSelection then
 * highlights the matching staging panel node, switches to a type-specific modification tool and
 * fills the property panel. The only state is lastDragPoint. The drag handler sets it, the drop
 * handler clears it, and getCursorImage reads it to choose the move cursor.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.propertypanel.WallPropertyPanel;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.AnchorDeletionEdit;
import evrilio.talren.gui.undo.DistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.LinearLoadDeletionEdit;
import evrilio.talren.gui.undo.MomentDeletionEdit;
import evrilio.talren.gui.undo.NailDeletionEdit;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.undo.StripDeletionEdit;
import evrilio.talren.gui.undo.StrutDeletionEdit;
import evrilio.talren.gui.undo.WallDeletionEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * This tool is a complete tool which performs selection and also graphical scale and translation with mouse.<br>
 * Mouse wheel scales the graphical view by a factor of 1.1 for each rotation unit.<br>
 * Right click displays a popup menu.
 */
@SelectionTool
public class CompleteSelectionTool implements Tool<Paintable> {

	/** Holds the last mouse position the last time we dragged. */
	private Point lastDragPoint = null;

	/**
	 * Left empty: a plain click neither zooms nor pans in this tool.
	 */
	@Override
	public void processMouseClicked(ToolContext<Paintable> toolContext) {
	}

	@Override
	public void processMouseDoubleClicked(ToolContext<Paintable> toolContext) {
		// Zooms by a factor of 2, anchored at the clicked position in component pixel coordinates,
		// so the point under the mouse stays in place.
		MainFrame.getMainFrame().getGraphicalPanel().scale(2.0, toolContext.getPoint().getComponentPoint());
	}

	@Override
	public void processMouseRightClicked(ToolContext<Paintable> toolContext) {
		// Create and add our popup menu items
		JPopupMenu popupMenu = new JPopupMenu();

		// The title line shows the project's calculation title in quotes after the localized
		// "projet" label.
		popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
		popupMenu.addSeparator();

		// Modify grid parameters
		popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only constructs the wizard; the instance is not kept by this tool.
				new AdvancedParametersWizard();
			}
		}));

		// Reset zoom
		popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Delegates to the menu panel's own zoom reset, so the popup item and the menu
				// action behave the same.
				MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
			}
		}));

		// Coordinates are component pixels, so the menu is shown relative to the paint panel
		// component that received the click.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext
				.getPoint().getComponentPoint().y);
	}

	/**
	 * Synchronized on the tool instance, so two drag events cannot interleave the read and the
	 * update of lastDragPoint.
	 */
	@Override
	synchronized public void processMouseDragged(ToolContext<Paintable> toolContext) {
		// A null value means this is the first drag event since the last drop, so the pan starts
		// from the position where the button was pressed.
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}

		// The pixel delta since the previous event is divided by the zoom factor to give the
		// translation in view units. For example, moving 20 px right at zoom factor 4 translates
		// by 5.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
		// Storing the current point means each event applies only the increment since the previous
		// event. Without this, every event would re-apply the whole offset from the press point
		// and the view would run away.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<Paintable> toolContext) {
		// Clearing the field ends the drag, so the next drag starts from its own press point and
		// getCursorImage stops showing the move cursor.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ToolContext<Paintable> toolContext) {
		// Negative rotation zooms in around the pointer. A rotation of -2 gives a factor of 1.1^2
		// = 1.21.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			// Zooming out anchors on the centre of the paint zone, not on the pointer. A rotation
			// of 3 gives 1/1.331 ≈ 0.751, and an 800x600 zone is centred at (400, 300) by integer
			// division.
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
					new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	/**
	 * Returns true only when a deletion was done and the key event consumed. The key must be
	 * Delete or Backspace, on KEY_PRESSED, with no modifier held (Shift+Delete is ignored), and
	 * something must be selected.
	 */
	@Override
	public boolean processKeyEvent(ToolContext<Paintable> toolContext) {
		// Don't do anything if the main frame is not initialized
		if (!MainFrame.isMainFrameInitialized()) return false;

		// If delete key pressed, delete
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0 && toolContext.getSelectedPaintable() != null) {
			// Every branch follows the same steps: build the deletion edit, run it with doo(),
			// register the edit that doo() returns with the undo manager, refresh everything, then
			// consume the key. The point edit also receives the point's linked segments.
			if (toolContext.getSelectedPaintable() instanceof evrilio.talren.business.Point) {
				evrilio.talren.business.Point point = (evrilio.talren.business.Point) toolContext.getSelectedPaintable();
				// doo() runs before addEdit, so the undo manager only receives an edit that has
				// already been applied.
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
				MainFrame.getMainFrame().updateAll();
				// Consuming stops the Delete or Backspace key from being processed further once
				// the element is gone.
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof Segment) {
				Segment segment = (Segment) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealNail) {
				RealNail nail = (RealNail) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit(nail).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealStrip) {
				RealStrip strip = (RealStrip) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(strip).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealStrut) {
				RealStrut strut = (RealStrut) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(strut).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealAnchor) {
				RealAnchor anchor = (RealAnchor) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(anchor).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealLinearLoad) {
				RealLinearLoad linearLoad = (RealLinearLoad) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(linearLoad).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealMoment) {
				RealMoment moment = (RealMoment) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new MomentDeletionEdit(moment).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof RealDistributedLoad) {
				RealDistributedLoad distributedLoad = (RealDistributedLoad) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadDeletionEdit(distributedLoad).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			} else if (toolContext.getSelectedPaintable() instanceof Wall) {
				Wall wall = (Wall) toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new WallDeletionEdit(wall).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			}
		}

		// Selected types without a branch, such as Polygon, fall through here: nothing is deleted
		// and the key is left unconsumed.
		return false;
	}

	/**
	 * For each recognised type, the staging panel node is selected first and then the matching
	 * tool is activated. The property panel is only updated when the current panel has the
	 * matching class, so a panel of another class is never cast.
	 */
	@Override
	public void processSelection(ToolContext<Paintable> toolContext) {
		// Of the ElementaryPaintable types, only points switch the tool; other elementary
		// paintables keep the current tool but still reach the geometry property panel.
		if (toolContext.getSelectedPaintable() instanceof ElementaryPaintable) {
			MainFrame.getMainFrame().getStagingPanel().selectGeometryNode();
			// Triggers the point modification tool for points
			if (toolContext.getSelectedPaintable() instanceof evrilio.talren.business.Point) MainFrame.getMainFrame().getMenuPanel().setSelectedTool(PointModificationTool.class);
			// After passing the element to the geometry panel, keyboard focus goes back to the
			// paint panel.
			if (MainFrame.getMainFrame().getPropertyPanel() instanceof GeometryPropertyPanel) {
				((GeometryPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedElementaryPaintable((ElementaryPaintable) toolContext.getSelectedPaintable());
				MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().requestFocusInWindow();
			}
		} else if (toolContext.getSelectedPaintable() instanceof Polygon) {
			// Polygons lead to the soil layer affectation tool, and the property panel receives
			// the soil layer affected to the polygon, not the polygon itself.
			MainFrame.getMainFrame().getStagingPanel().selectSoilLayerNode();
			MainFrame.getMainFrame().getMenuPanel().setSelectedTool(SoilLayerAffectationTool.class);
			if (MainFrame.getMainFrame().getPropertyPanel() instanceof SoilLayerPropertyPanel) {
				((SoilLayerPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedSoilLayer(ProjectUtils.getProject().getAffectedSoilLayerForPolygon((Polygon) toolContext
						.getSelectedPaintable()));
			}
		} else if (toolContext.getSelectedPaintable() instanceof RealLoad) {
			MainFrame.getMainFrame().getStagingPanel().selectLoadNode();
			// Any load that is neither linear nor a moment falls to the distributed load tool.
			if (toolContext.getSelectedPaintable() instanceof RealLinearLoad) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
			} else if (toolContext.getSelectedPaintable() instanceof RealMoment) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(MomentModificationTool.class);
			} else {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
			}
			if (MainFrame.getMainFrame().getPropertyPanel() instanceof LoadPropertyPanel) {
				((LoadPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedLoad((RealLoad) toolContext.getSelectedPaintable());
			}
		} else if (toolContext.getSelectedPaintable() instanceof RealReinforcement) {
			MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode();
			// Any reinforcement that is not an anchor, nail or strip falls to the strut tool.
			if (toolContext.getSelectedPaintable() instanceof RealAnchor) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
			} else if (toolContext.getSelectedPaintable() instanceof RealNail) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
			} else if (toolContext.getSelectedPaintable() instanceof RealStrip) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
			} else {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
			}
			if (MainFrame.getMainFrame().getPropertyPanel() instanceof ReinforcementPropertyPanel) {
				((ReinforcementPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedReinforcement((RealReinforcement) toolContext.getSelectedPaintable());
			}
		} else if (toolContext.getSelectedPaintable() instanceof Wall) {
			MainFrame.getMainFrame().getStagingPanel().selectWallNode();
			// Walls have no modification tool here; the inert selection tool is activated.
			MainFrame.getMainFrame().getMenuPanel().setSelectedTool(InertSelectionTool.class);
			if (MainFrame.getMainFrame().getPropertyPanel() instanceof WallPropertyPanel) {
				((WallPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedWall((Wall) toolContext.getSelectedPaintable());
			}
		}

		// Runs for every selection, including types matching no branch, and only repaints
		// graphics.
		MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
	}

	/**
	 * Picks the candidates under the pointer by priority, returning at the first tier that yields
	 * anything. A previously selected element that is still under the pointer wins alone. Then
	 * walls, then reinforcements, loads and points together, then segments, then polygons. When
	 * nothing matches, an empty array is returned.
	 */
	@Override
	public Paintable[] getSelectablePaintables(ToolContext<Paintable> toolContext) {
		// If there is already a paintable selected, keep it selected if acceptable
		if (toolContext.getPreviouslySelectedPaintable() != null && !(toolContext.getPreviouslySelectedPaintable() instanceof Polygon)
				&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			// A previously selected polygon never keeps the selection this way, so clicking inside
			// it again goes through the full search and can reach elements of higher priority.
			return new Paintable[] { toolContext.getPreviouslySelectedPaintable() };
		}

		// Wall should be selected first if there is a selectable one
		List2<Paintable> paintables = new SmartList();
		// Walls are returned on their own whenever any wall is hit, hiding everything beneath.
		for (Wall wall : ProjectUtils.getProject().getWalls())
			if (wall.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) paintables.add(wall);
		// The list is empty at this point unless a wall was found, so the later tiers start from
		// an empty list.
		if (!paintables.isEmpty()) return paintables.toArray(new Paintable[paintables.size()]);

		// Then real reinforcements
		for (CompiledReinforcement compiledReinforcement : ProjectUtils.getProject().getCompiledReinforcements())
			if (compiledReinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				paintables.add(compiledReinforcement);

		// Then real loads
		for (CompiledLoad compiledLoad : ProjectUtils.getProject().getCompiledLoads())
			if (compiledLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) paintables.add(compiledLoad);

		// Then points
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) paintables.add(point);

		// Join them all together if there is at least one
		if (!paintables.isEmpty()) return paintables.toArray(new Paintable[paintables.size()]);

		// Then segment
		for (Segment segment : ProjectUtils.getProject().getSegments())
			if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) paintables.add(segment);

		// If there is at least one segment selectable, do not propose polygons
		if (!paintables.isEmpty()) return paintables.toArray(new Paintable[paintables.size()]);

		// Then polygons
		for (Polygon polygon : ProjectUtils.getProject().getPolygons())
			if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) paintables.add(polygon);
		// Polygons are reached only when no wall, reinforcement, load, point or segment contains
		// the point.
		if (!paintables.isEmpty()) return paintables.toArray(new Paintable[paintables.size()]);

		// Empty array if not found
		return new Paintable[0];
	}

	/**
	 * Every paintable stays selected whatever happens in this tool.
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return true;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Pressing to start a drag leaves the selection unchanged, so a drag only pans the view.
		return false;
	}

	/**
	 * Draws no overlay of its own.
	 */
	@Override
	public void paint(ToolContext<Paintable> toolContext) {
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<Paintable> toolContext) {
		// && binds tighter than ||, so the move cursor shows while dragging, or when Ctrl is down
		// once the main frame exists. The initialization check keeps getMainFrame from being
		// called too early.
		if (lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}

		// Runs the same search a click would use on a context built for it, so the hover cursor
		// previews what would be selected.
		Paintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
		// A single candidate of a type not listed below falls through to the plain selection
		// cursor.
		if (selectablePaintables.length == 1) {
			if (selectablePaintables[0] instanceof evrilio.talren.business.Point) return Image.getImage("select_cursor.png", "point_layered_cursor.png");
			else if (selectablePaintables[0] instanceof Segment) return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
			else if (selectablePaintables[0] instanceof Polygon) return Image.getImage("select_cursor.png", "polygon_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealNail) return Image.getImage("select_cursor.png", "nail_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealStrip) return Image.getImage("select_cursor.png", "strip_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealStrut) return Image.getImage("select_cursor.png", "strut_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealAnchor) return Image.getImage("select_cursor.png", "anchor_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealLinearLoad) return Image.getImage("select_cursor.png", "linear_load_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealMoment) return Image.getImage("select_cursor.png", "moment_layered_cursor.png");
			else if (selectablePaintables[0] instanceof RealDistributedLoad) return Image.getImage("select_cursor.png", "distributed_load_layered_cursor.png");
			else if (selectablePaintables[0] instanceof Wall) return Image.getImage("select_cursor.png", "wall_layered_cursor.png");
		} else if (selectablePaintables.length >= 2) {
			// Several candidates of one class get that class's plural cursor. A mix gives the
			// multi-type cursor, for example a point and a nail under the pointer together.
			if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, evrilio.talren.business.Point.class)) return Image.getImage("select_cursor.png",
					"points_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Segment.class)) return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class)) return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class)) return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class)) return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class)) return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealLinearLoad.class)) return Image.getImage("select_cursor.png",
					"linear_loads_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealMoment.class)) return Image.getImage("select_cursor.png", "moments_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealDistributedLoad.class)) return Image.getImage("select_cursor.png",
					"distributed_loads_layered_cursor.png");
			else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Wall.class)) return Image.getImage("select_cursor.png", "walls_layered_cursor.png");
			else return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
		}

		// Reached when nothing is under the pointer or a single candidate matches none of the
		// listed types.
		return Image.getImage("select_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("select_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_selection_tip");
	}

	/**
	 * Any CompleteSelectionTool counts as equal, so instances are interchangeable. The parameter
	 * is Tool<?>, so this implements the interface's method, not Object.equals.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof CompleteSelectionTool;
	}

	@Override
	public String getHelpString() {
		return Resource.getLabel("aide_outil_complet_selection");
	}

	/**
	 * Needs no setup; its only state, lastDragPoint, is handled by the drag and drop handlers.
	 */
	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}
}
