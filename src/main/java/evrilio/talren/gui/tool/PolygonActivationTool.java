/*
 * A Swing canvas tool that works on polygons. A left click on a polygon toggles whether it is
 * enabled in the project's current stage, records this as an undoable edit and refreshes the main
 * frame. A right click opens a popup menu: project actions when no polygon is hit, or actions for
 * the hit polygon. Dragging pans the view and the mouse wheel zooms. getSelectablePaintables
 * hit-tests polygons for selection and for getCursorImage. The only state is lastDragPoint, which
 * is set during a drag and cleared on drop.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.PolygonActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class PolygonActivationTool implements Tool<Polygon> {

	/**
	 * Component-space point of the previous drag event, or null when no drag is in progress. Each
	 * drag step pans by the offset from this point.
	 */
	private Point lastDragPoint = null;

	@Override
	public void processMouseClicked(final ToolContext<Polygon> toolContext) {
		
		// A click that hits no polygon has nothing to toggle, so no edit is recorded and no
		// refresh happens.
		if (toolContext.getSelectedPaintable() == null) {
			return;
		}
		
		// Modification de l'etat du polygone cible : activation -> desactivation ou desactivation -> activation
		MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonActivationEdit(toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
		// The whole frame is refreshed because the enabled state of a polygon in the stage changes
		// its drawing, the cursor and the menus.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDoubleClicked(final ToolContext<Polygon> toolContext) {

	}

	@Override
	public void processMouseRightClicked(final ToolContext<Polygon> toolContext) {

		// Creation du menu contextuel
		final JPopupMenu popupMenu = new JPopupMenu();

		// With no hit polygon, the menu acts on the project. Otherwise it acts on the polygon
		// under the pointer.
		if (toolContext.getSelectedPaintable() == null) {
			// Si aucun polygone n'est selectionne, on affiche un menu global qui
			// propose des actions s'appliquant au projet.
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
			popupMenu.addSeparator();

			// Item permettant de modifier les parametres de la grille
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon(
					new String[] { "modify_grid_icon.png" }),
					new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							new AdvancedParametersWizard();
						}
					}));

			// Item permettant de reinitialiser le zoom
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon(new String[] { "zoom_init_icon.png" }),
					new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
						}
					}));

		} else {
			// Si un polygone est selectionne, on affiche un menu qui propose des actions
			// lui etant specifiques.
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("polygone") + " " + toolContext.getSelectedPaintable().getName()));
			popupMenu.addSeparator();

			// Item permettant d'activer/desactiver le polygone
			if (ProjectUtils.getProject().getCurrentStage() != null) {
			// The label and the icon both query isPolygonEnabled, so the item offers the opposite
			// of the current state. An enabled polygon shows the "desactiver" label and the
			// deactivation icon.
			final JMenuItem activationMenuItem = new JMenuItem(
					Resource.getLabel(ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "desactiver" : "activer"),
					Image.getIcon(new String[] { ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "polygon_deactivation_icon.png"
							: "polygon_activation_icon.png" }));
			// The polygon is captured as argument 0 when the menu is built, so the action works on
			// that polygon even if the selection changes later. The stage, however, is read again
			// at click time.
			activationMenuItem.addActionListener(new ActionListenerWithArguments(new Object[] { toolContext.getSelectedPaintable() }) {
				@Override
				public void actionPerformed(final ActionEvent e) {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new PolygonActivationEdit((Polygon) getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
					MainFrame.getMainFrame().updateAll();
				}
			});
			popupMenu.add(activationMenuItem);

			// Item permettant d'affecter le polygone a une couche de sol specifique
			final JMenu affectationMenu = new JMenu(Resource.getLabel("affecter_couche_sol2"));
			affectationMenu.setIcon(Image.getIcon(new String[] { "soil_layer_affectation_icon.png" }));
			// Objet Substratum
			affectationMenu.add(new StageSubstratumItem(toolContext.getSelectedPaintable()));
			affectationMenu.addSeparator();
			// Couches de sol
			for (final SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers()) {
				affectationMenu.add(new StageSoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
			}
			popupMenu.add(affectationMenu);
			}

			// Zoom sur polygone
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon(new String[] { "zoom_to_selected_paintable_icon.png" }),
					new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
						}
					}));
		}

		// Affichage du menu
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x,
				toolContext.getPoint().getComponentPoint().y);
	}

	@Override
	public void processMouseDragged(final ToolContext<Polygon> toolContext) {
		// Deplacer la caméra
		if (lastDragPoint == null) {
			// On the first drag event, the start point is taken from the initial press point. The
			// first step then also covers the motion made before dragging was detected.
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// Pixel offsets are divided by the zoom factor to give a model-space translation. For
		// example, a move of 20 px to the right at zoom 2 translates the view by 10 units.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
		// Storing the current point makes the next event translate only by the new motion, not by
		// the whole drag again.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(final ToolContext<Polygon> toolContext) {
		// Clearing this point ends the pan. It also stops getCursorImage from returning the move
		// cursor.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(final ToolContext<Polygon> toolContext) {
		// A negative rotation zooms in around the mouse point. For example, a rotation of -2 gives
		// a factor of 1.1^2 = 1.21.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			// Zero or positive rotations zoom out around the centre of the paint zone. For
			// example, a rotation of 1 gives 1/1.1 ≈ 0.909, and a rotation of 0 gives a factor of
			// 1.
			MainFrame.getMainFrame().getGraphicalPanel().scale(1d / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	@Override
	public boolean processKeyEvent(final ToolContext<Polygon> toolContext) {
		// Rien a traiter
		return false;
	}

	@Override
	public void processSelection(final ToolContext<Polygon> toolContext) {
		// Pas de traitements necessaires
	}

	@Override
	public Polygon[] getSelectablePaintables(final ToolContext<Polygon> toolContext) {

		// Si le point est toujours dans l'ancienne selection, on retourne directement l'ancienne selection
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			// While the point stays inside the previous selection, that polygon alone is returned,
			// even if overlapping polygons also contain the point. This keeps the selection
			// stable.
			return new Polygon[] { toolContext.getPreviouslySelectedPaintable() };
		}

		final List2<Polygon> paintables = new SmartList<Polygon>();
		// Otherwise, every project polygon whose selection bounds contain the real-space point is
		// collected, in project order.
		for (final Polygon polygon : ProjectUtils.getProject().getPolygons()) {
			if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(polygon);
			}
		}
		if (!paintables.isEmpty()) {
			return paintables.toArray(new Polygon[paintables.size()]);
		}

		// When no polygon is hit, an empty array is returned rather than null.
		return new Polygon[] {};
	}

	@Override
	public boolean shouldRemainSelected(final Paintable paintable) {
		// La selection est conservee pour les polygones
		return paintable instanceof Polygon;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Aucune necessite
		return false;
	}

	@Override
	public void paint(final ToolContext<Polygon> toolContext) {
		// No more to paint
	}

	@Override
	public BufferedImage getCursorImage(final ToolContext<Polygon> toolContext) {

		// The move cursor is used while dragging or while Ctrl is held. The initialization check
		// keeps the frame from being queried before it exists.
		if (lastDragPoint != null
				|| (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			// En deplacement de camera
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}

		// The hit test uses a context built from the current one, so the cursor reflects what a
		// click at this point would hit.
		final Paintable[] selectablePaintables = this.getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

		// Without a current stage, no polygon can be toggled, so only the plain cursor is shown.
		if (ProjectUtils.getProject().getCurrentStage() == null) {
			// Aucune etape selectionnee (effet non lie a l'outil lui meme mais doit tout de meme etre traite)
			return Image.getImage("select_cursor.png");
		}

		// Only a single hit gets an overlay, and the overlay previews the click. An enabled
		// polygon shows the deactivation overlay, and a disabled one shows the activation overlay.
		// Zero or several hits give the plain cursor.
		if (selectablePaintables.length == 1 && selectablePaintables[0] instanceof Polygon) {
			// Survol d'un unique polygone
			if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled((Polygon) selectablePaintables[0])) {
				// Le polygone selectionnable est actif
				return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "polygon_layered_cursor.png");
			} else {
				// Le polygone selectionnable est inactif
				return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "polygon_layered_cursor.png");
			}
		} else {
			// Pas de polygone selectionnable, curseur de selection standard
			return Image.getImage("select_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon(new String[] { "polygon_activation_icon.png" });
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_activation_polygone");
	}

	@Override
	public boolean equals(final Tool<?> anotherTool) {
		// Any two instances of this tool are considered equal, since the only state is transient
		// drag data.
		return anotherTool instanceof PolygonActivationTool;
	}

	@Override
	public void load() {
		// Nothing to load
	}

	@Override
	public void unload() {
		// Nothing to unload
	}

	@Override
	public String getHelpString() {
		return "";
	}
}
