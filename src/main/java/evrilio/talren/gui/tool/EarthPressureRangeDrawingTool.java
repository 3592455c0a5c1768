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
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardEarthPressureRangePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.EarthPressurePropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.EarthPressureRangePointAdditionEdit;
import evrilio.talren.gui.undo.EarthPressureRangePointDeletionEdit;
import evrilio.talren.gui.undo.EarthPressureRangePointModificationEdit;

public class EarthPressureRangeDrawingTool implements Tool<EarthPressureRangePoint> {

	/**
	 * Construit un nouvel outil de dessin d'intervalles de recherche.
	 */
	public EarthPressureRangeDrawingTool() {
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////     Evénements des souris  ////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void processMouseClicked(ToolContext<EarthPressureRangePoint> context) {
		// A click on an already selected range point does nothing here; selection and moving are
		// handled by the drag and selection callbacks.
		if(context.getSelectedPaintable() != null) return;

		//si des points associés sont déjà à l'endroit où on clique, on prend l'emplacement parmi ces
		//points associés, s'il n'y a qu'un seul
		Point2D location = context.getPoint().getRealPoint();
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		for(evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
			if(point.getSelectionBounds(context.getPaintInfo()).contains(location))
				points.add(point);
		// With one point under the cursor, the new range point takes that point's exact location.
		// Two or more points leave the raw location, snapped to the grid only if that is enabled.
		if(points.size() == 1)
			location = points.getFirst() == null ? null : points.getFirst().getLocation();
		else if(points.isEmpty()) {
			//si des segments associés sont déjà à l'endroit où on clique, on prend pour cet endroit
			//le point le plus proche sur le segment, s'il n'y a qu'un seul segment associé
			List2<Segment> segments = new SmartList<Segment>();
			for(Segment segment : ProjectUtils.getProject().getSegments())
				if(segment.getSelectionBounds(context.getPaintInfo()).contains(location))
					segments.add(segment);
			if(segments.size() == 1) {
				Segment segment = segments.getFirst();
				// Holding Alt turns grid snapping off, here and in every other place the snapping
				// rules are applied.
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
							location, segment, context.getPaintInfo().getZoomFactor());
				location = segment.getNearestPointOf(location);
			} else if(ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
						context.getPaintInfo().getZoomFactor());
		} else if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
			location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
					context.getPaintInfo().getZoomFactor());
		
		//on sélectionne directement le point de l'intervalle de recherche s'il existe
		for(EarthPressureRangePoint earthPressureRangePoint :
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
			.getEarthPressureRangePoints())
			if(earthPressureRangePoint.equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
						earthPressureRangePoint);
				processSelection(ToolContextBuilder
						.builder(context)
						.setSelectionSource(SelectionSource.MOUSE_CLICKED)
						.setSelectedPaintable(earthPressureRangePoint)
						.buildForProcessSelection());				
				MainFrame.getMainFrame().updateAll();
				return;
			}
		
		//sinon, on construit le nouveau point de l'intervalle de recherche et on le sélectionne
		EarthPressureRangePoint newEarthPressureRangePoint =
			new StandardEarthPressureRangePoint(
					ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), 
					location.getX(), location.getY());
		// The insertion index comes from the reversed ordinate-order algorithm, so the list stays
		// sorted by ordinate in the order that algorithm defines. paint uses the same index to
		// preview the neighbours.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new EarthPressureRangePointAdditionEdit(
						newEarthPressureRangePoint,
						ProjectUtils.getProject().getCurrentStage().getCurrentSituation(),
						IndexDeterminationAlgorithms.ORDINATE_ORDER_ALGORITHM.reverse().determinateIndex(
								newEarthPressureRangePoint, 
								ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
								.getEarthPressureRangePoints()))
				.doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
				newEarthPressureRangePoint);
		// The property panel is rebuilt for the current situation so it shows the list that now
		// holds the new point.
		MainFrame.getMainFrame().setPropertyPanel(new 
				UnconditionalPropertyPanelChangeAction(
						new EarthPressurePropertyPanel(
								ProjectUtils.getProject().getCurrentStage().getCurrentSituation())));
		MainFrame.getMainFrame().updateAll();
	}
	
	/**
	 * Il ne se passe rien lorsqu'on double-clique sur le dessin pendant l'utilisation d'un outil 
	 * de dessin d'intervalles de recherche.
	 * 
	 * @param context le contexte de l'outil en cours d'utilisation
	 */
	public void processMouseDoubleClicked(ToolContext<EarthPressureRangePoint> context) {
		//il ne se passe rien
	}
	
	/**
	 * Lorsqu'on clique avec le bouton droit pendant l'utilisation d'un outil de dessin d'un 
	 * intervalle de recherche, il ne se passe rien.
	 * 
	 * @param context le contexte de l'outil en cours d'utilisation
	 */
	public void processMouseRightClicked(ToolContext<EarthPressureRangePoint> context) {
		//il ne se passe rien
	}
	
	/**
	 * Point de départ du déplacement d'un point d'intervalle de recherche, ou <code>null</code> 
	 * si aucun déplacement n'est en cours.
	 */
	private Vertex startDragPoint;
	
	/**
	 * Point d'arrivée du déplacement en cours, utilisé pour dessiner son aperçu dans <code>paint</code>.
	 */
	private Vertex endDragPoint = null;
	
	/**
	 * Point d'enregistrement d'un point qui correspond à ce qu'a renvoyé la dernière position du 
	 * curseur dans un <code>drag</code>. Après un <code>mouseDropped</code>, et aucun 
	 * <code>drag</code> en cours, cette variable doit valoir <code>null</code>.
	 */
	private Point lastDragPoint;
	
	/**
	 * Déplace le point d'intervalle de recherche sélectionné, ou effectue la translation du dessin
	 * de l'éditeur si aucun point n'est en cours de déplacement.
	 * 
	 * @param context le contexte de l'outil en cours d'utilisation
	 */
	public synchronized void processMouseDragged(ToolContext<EarthPressureRangePoint> context) {
		// Because && binds tighter than ||, this reads as (selection and no Ctrl) or a drag
		// already under way. Once a point drag has started, pressing Ctrl does not switch it to a
		// view translation.
		if(context.getSelectedPaintable() != null 
				&& !MainFrame.getMainFrame().isCtrlDown() || startDragPoint != null) {
			// The drag start is kept from the first drag event only, so later events keep the
			// original point as the arrow tail drawn by paint.
			if(startDragPoint == null)
				startDragPoint = context.getSelectedPaintable();

			//snap sur le point existant s'il y en a un seul
			EarthPressureRangePoint[] points = getSelectablePaintables(ToolContextBuilder
					.builder(EarthPressureRangePoint.class)
                    .setPoint(context.getCurrentPoint())
					.setPaintInfo(context.getPaintInfo())
					.buildForGetSelectablePaintables());
			// A single range point under the cursor becomes the target as it is; with none or
			// several, the position is worked out from project points, segments and the grid
			// instead.
			if(points.length == 1)
				endDragPoint = points[0];

			//sinon, on récupère ou approxime la position actuelle sur les éléments associés s'il y en a qu'un seul
			//sinon, on snap éventuellement sur la grille, sinon, on ne snap pas directement
			else {
				Point2D currentLocation =  context.getCurrentPoint().getRealPoint();
				List2<evrilio.talren.business.Point> associatedPoints =
					new SmartList<evrilio.talren.business.Point>();
				for(evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if(point.getSelectionBounds(context.getPaintInfo()).contains(currentLocation))
						associatedPoints.add(point);
				// The location is resolved in a fixed order: a single project point under the
				// cursor wins, then a single segment, then the grid. Two or more points, or two or
				// more segments, fall through to grid snapping alone.
				if(associatedPoints.size() == 1)
					currentLocation = associatedPoints.getFirst() == null ? 
							null : associatedPoints.getFirst().getLocation();
				else if(associatedPoints.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for(Segment segment : ProjectUtils.getProject().getSegments())
						if(segment.getSelectionBounds(context.getPaintInfo()).contains(currentLocation))
							segments.add(segment);
					// With one segment under the cursor, grid snapping runs first and the result
					// is then projected onto the segment, so the final position always lies on
					// that segment even if the snapped point did not.
					if(segments.size() == 1) {
						if(ProjectUtils.getProject().isSnapToGrid()
								&& !MainFrame.getMainFrame().isAltDown())
							currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
									currentLocation, segments.getFirst(), 
									context.getPaintInfo().getZoomFactor());
						currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
					} else if(ProjectUtils.getProject().isSnapToGrid()
							&& !MainFrame.getMainFrame().isAltDown())
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
								currentLocation, context.getPaintInfo().getZoomFactor());
				} else if(ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							currentLocation, context.getPaintInfo().getZoomFactor());

				endDragPoint = new VertexPoint(currentLocation);
			}
			return;
		}
		
		// The first translation step is measured from the press position, and each later step from
		// the previous event, so the view follows the cursor without building up an offset.
		if(lastDragPoint == null) lastDragPoint = context.getInitialPoint().getComponentPoint();
		
		//translation de la vue
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + context.getCurrentPoint().getComponentPoint().getX()) 
					/ context.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + context.getCurrentPoint().getComponentPoint().getY()) 
					/ context.getPaintInfo().getZoomFactor());
		// Stored so the next drag event translates only by the new movement; processMouseDropped
		// resets it to null.
		lastDragPoint = context.getCurrentPoint().getComponentPoint();
	}
	
	/**
	 * Arrête l'opération de translation de la vue ou de déplacement d'un point d'intervalle de 
	 * recherche, et termine l'opération.
	 * 
	 * @param context le contexte de l'outil en cours d'utilisation
	 */
	public void processMouseDropped(ToolContext<EarthPressureRangePoint> context) {
		// The preview fields are cleared before anything else, so even the early returns below
		// leave no drag in progress and paint falls back to the dashed preview.
		endDragPoint = null;
		startDragPoint = null;
		// The point is moved only when lastDragPoint is still null, meaning the drag moved a point
		// and did not translate the view; after a translation this branch is skipped and the field
		// is reset at the end.
		if(context.getSelectedPaintable() != null && lastDragPoint == null) {
			lastDragPoint = null;
			//on recherche un point qui est déjà à la position où on a relâché la souris pour modifier le point sélectionné
			EarthPressureRangePoint[] points = getSelectablePaintables(ToolContextBuilder
					.builder(EarthPressureRangePoint.class)
                    .setPoint(context.getFinalPoint())
					.setPaintInfo(context.getPaintInfo())
					.buildForGetSelectablePaintables());
			// If exactly one range point lies under the release position, the drop is on an
			// existing point and the selected point is left where it was.
			if(points.length == 1) return;

			Point2D finalLocation =  context.getFinalPoint().getRealPoint();
			//on recherche si un point est déjà en cet endroit
			List2<evrilio.talren.business.Point> associatedPoints = new SmartList<evrilio.talren.business.Point>();
			for(evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if(point.getSelectionBounds(context.getPaintInfo()).contains(finalLocation))
					associatedPoints.add(point);
			if(associatedPoints.size() == 1)
				finalLocation = associatedPoints.getFirst() == null ? 
						null : associatedPoints.getFirst().getLocation();
			else if(associatedPoints.isEmpty()) {
				List2<Segment> segments = new SmartList<Segment>();
				for(Segment segment : ProjectUtils.getProject().getSegments())
					if(segment.getSelectionBounds(context.getPaintInfo()).contains(finalLocation))
						segments.add(segment);
				if(segments.size() == 1) {
					if(ProjectUtils.getProject().isSnapToGrid() 
							&& !MainFrame.getMainFrame().isAltDown())
						finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), 
								finalLocation, segments.getFirst(), context.getPaintInfo().getZoomFactor());
					finalLocation = segments.getFirst().getNearestPointOf(finalLocation);
				} else if(ProjectUtils.getProject().isSnapToGrid() 
						&& !MainFrame.getMainFrame().isAltDown())
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							finalLocation, context.getPaintInfo().getZoomFactor());
			} else if(ProjectUtils.getProject().isSnapToGrid() 
					&& !MainFrame.getMainFrame().isAltDown())
				finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
						finalLocation, context.getPaintInfo().getZoomFactor());

			// A point already sitting at the resolved position stops the move, so two range points
			// never share one location through a drag.
			for(EarthPressureRangePoint earthPressureRangePoint :
				ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
				.getEarthPressureRangePoints())
				if(earthPressureRangePoint.equals(finalLocation)) return;
			//ainsi, il n'y a pas de point à la position du relâchement

			//aucun drag en cours
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new EarthPressureRangePointModificationEdit(
							context.getSelectedPaintable(), finalLocation).doo());
			MainFrame.getMainFrame().updateAll();
			return;
		}
		lastDragPoint = null;
	}
	
	/**
	 * Effectue un zoom avec la molette de la souris sur le dessin, en <i>zoomant</i> ou <i>dézoomant</i> 
	 * selon la direction de la molette.
	 * 
	 * @param context le contexte de l'outil en cours d'utilisation
	 */
	public void processMouseWheelMoved(ToolContext<EarthPressureRangePoint> context) {
		//Gestion du zoom
		if(context.getWheelRotation() < 0) 
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, -context.getWheelRotation()), context.getPoint().getComponentPoint());
		else {
			Dimension dim = context.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1. / Math.pow(1.1, context.getWheelRotation()), new Point(dim.width / 2, dim.height / 2));
		}

		// While a point is being dragged, the zoom moves the drawing under the cursor, so the drag
		// target is resolved again for the new real position.
		if(startDragPoint != null) {
			//snap sur le point existant s'il y en a un seul
			EarthPressureRangePoint[] points = getSelectablePaintables(ToolContextBuilder
					.builder(EarthPressureRangePoint.class)
                    .setPoint(context.getPoint())
					.setPaintInfo(context.getPaintInfo())
					.buildForGetSelectablePaintables());
			if(points.length == 1)
				endDragPoint = points[0];
			
			//sinon, on récupère ou approxime la position actuelle sur les éléments associés s'il y en a qu'un seul
			//sinon, on snap éventuellement sur la grille, sinon, on ne snap pas directement
			else {
				Point2D currentLocation =  context.getPoint().getRealPoint();
				List2<evrilio.talren.business.Point> associatedPoints =
					new SmartList<evrilio.talren.business.Point>();
				for(evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if(point.getSelectionBounds(context.getPaintInfo()).contains(currentLocation))
						associatedPoints.add(point);
				if(associatedPoints.size() == 1)
					currentLocation = associatedPoints.getFirst() == null ? 
							null : associatedPoints.getFirst().getLocation();
				else if(associatedPoints.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for(Segment segment : ProjectUtils.getProject().getSegments())
						if(segment.getSelectionBounds(context.getPaintInfo()).contains(currentLocation))
							segments.add(segment);
					if(segments.size() == 1) {
						if(ProjectUtils.getProject().isSnapToGrid()
								&& !MainFrame.getMainFrame().isAltDown())
							currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
									currentLocation, segments.getFirst(), 
									context.getPaintInfo().getZoomFactor());
						currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
					} else if(ProjectUtils.getProject().isSnapToGrid()
							&& !MainFrame.getMainFrame().isAltDown())
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
								currentLocation, context.getPaintInfo().getZoomFactor());
				} else if(ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							currentLocation, context.getPaintInfo().getZoomFactor());

				endDragPoint = new VertexPoint(currentLocation);
			}
		}
	}

	/**
	 * Supprime le point d'intervalle de recherche sélectionné par un appui 
	 * sur la touche <code>DELETE</code> ou <code>BACKSPACE</code>, et produit une 
	 * annulation-rétablissement de la suppression.
	 * 
	 * @param context le contexte de l'outil en cours
	 * @return <code>true</code> si l'appui sur la touche a été traité par l'outil en cours
	 */
	public boolean processKeyEvent(ToolContext<EarthPressureRangePoint> context) {
		if(!MainFrame.isMainFrameInitialized()) return false;
		
		if(context.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE
				|| context.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			// Only a plain press with no modifier deletes. Key releases and modified presses
			// return false and are left to other handlers.
			if(context.getKeyEvent().getID() == KeyEvent.KEY_PRESSED 
					&& context.getKeyEvent().getModifiers() == 0) {
				if(context.getSelectedPaintable() != null) {
					EarthPressureRangePoint earthPressureRangePoint =
						context.getSelectedPaintable();
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new EarthPressureRangePointDeletionEdit(
									earthPressureRangePoint,
									ProjectUtils.getProject().getCurrentStage().getCurrentSituation()).doo());
					MainFrame.getMainFrame().updateAll();
					// The event is consumed so the same key press is not handled again elsewhere.
					context.getKeyEvent().consume();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Si le panneau des propriétés est un panneau du type des panneaux de pression des terres, on met à jour ce panneau avec le point de 
	 * l'intervalle de recherche correspondant à l'élément du dessin sélectionné.
	 * 
	 * @param context le contexte de l'outil en cours d'utilisation
	 */
	public void processSelection(ToolContext<EarthPressureRangePoint> context) {
		// Selection is pushed only to an earth pressure property panel; with any other panel this
		// does nothing.
		if(!(MainFrame.getMainFrame().getPropertyPanel() instanceof EarthPressurePropertyPanel)) return;
		((EarthPressurePropertyPanel) 
				MainFrame.getMainFrame().getPropertyPanel()).setSelectedEarthPressureRangePoint(
						context.getSelectedPaintable());
	}
	
	/**
	 * Renvoie les points d'intervalle de recherche dont les éléments doivent être sélectionnés
	 * pendant l'utilisation d'un outil de dessin d'intervalles de recherche.
	 * 
	 * @param context le contexte (ou informations) de sélection du moment
	 * @return les éléments du dessin qui doivent être sélectionnés
	 */
	public EarthPressureRangePoint[] getSelectablePaintables(ToolContext<EarthPressureRangePoint> context) {
		// A previously selected point under the cursor is returned alone, so it keeps priority
		// over other overlapping range points and the result has exactly one element.
		if(context.getPreviouslySelectedPaintable() != null && context.getPreviouslySelectedPaintable()
				.getSelectionBounds(context.getPaintInfo()).contains(context.getPoint().getRealPoint()))
			return new EarthPressureRangePoint[] {context.getPreviouslySelectedPaintable()};
		
		List2<EarthPressureRangePoint> earthPressureRangePoints = new SmartList<EarthPressureRangePoint>();
		for(EarthPressureRangePoint earthPressureRangePoint :
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
			.getEarthPressureRangePoints())
			if(earthPressureRangePoint.getSelectionBounds(context.getPaintInfo())
					.contains(context.getPoint().getRealPoint()))
				earthPressureRangePoints.add(earthPressureRangePoint);

		// When nothing is under the cursor the array is empty. Callers treat exactly one element
		// as a hit and two or more as ambiguous.
		return earthPressureRangePoints.toArray(
				new EarthPressureRangePoint[earthPressureRangePoints.size()]);
	}
	
	/**
	 * Renvoie <code>true</code> si l'élément en paramètre doit demeurer sélectionné pendant 
	 * l'utilisation d'un des outils de la classe de l'outil en cours d'utilisation.
	 * 
	 * @param paintable l'élément du dessin dont on demande s'il doit rester sélectionné ou non
	 * @return <code>true</code> si l'élément du dessin qui a été en paramètre doit 
	 * rester sélectionné, et <code>false</code> s'il doit être désélectionné
	 */
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof EarthPressureRangePoint;
	}
	
	/**
	 * Détermine s'il faut mettre à jour la sélection du dessin lorsqu'un drag commence, lorsqu'un 
	 * des outils actuels est la classe de cet outil.
	 * 
	 * @return <code>true</code> si lorsqu'un drag commence, la cible du drag doit être automatiquement
	 * sélectionnée, et <code>false</code> sinon
	 */
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl held, starting a drag leaves the selection unchanged, which matches
		// processMouseDragged switching to view translation under Ctrl.
		if(MainFrame.isMainFrameInitialized()
				&& MainFrame.getMainFrame().isCtrlDown())
			return false;
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////  Peinture et exécution personnalisées, et fonctions d'information  ///////////
	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param context le contexte (ou informations) de notamment peinture pour le dessin
	 */
	public void paint(ToolContext<EarthPressureRangePoint> context) {
		Point mousePosition = context.getPaintInfo().getMousePosition();
		// The cursor disc is drawn only when the zoom factor exceeds 2000, so that it stays
		// visible at the scale used. Its diameter is 0.001 × 2.38 drawing units.
		if(0.001 * context.getPaintInfo().getZoomFactor() > 2) {
			if(mousePosition != null) {
				context.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				Dimension dim = context.getPaintInfo().getPaintZoneDimensions();
				Point2D realPoint = Renderer.getRealCoordinates(mousePosition, 
						context.getPaintInfo().getCurrentAffineTransform(), dim.width, dim.height);
				// The drawing is painted with y negated, so every y coordinate here and below is
				// flipped before it is drawn.
				context.getGraphics2D().fill(new Ellipse2D.Double(realPoint.getX() 
						- 0.001 * 2.38 / 2, -realPoint.getY() - 0.001 * 2.38 / 2, 
						0.001 * 2.38, 0.001 * 2.38));
			}
		}

		//Ajout du point d'intervalle de recherche en pointillés
		if(startDragPoint == null) {
			if(mousePosition == null) return;
			if(ProjectUtils.getProject().getCurrentStage() == null) return;
			if(ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) return;
			if(ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
					.getEarthPressureRangePointCount() == 0) return;

			//sinon, on récupère ou approxime la position actuelle sur les éléments associés s'il y en a qu'un seul
			//sinon, on snap éventuellement sur la grille, sinon, on ne snap pas directement
			Dimension dim = context.getPaintInfo().getPaintZoneDimensions();
			Point2D location =  Renderer.getRealCoordinates(mousePosition, 
					context.getPaintInfo().getCurrentAffineTransform(), dim.width, dim.height);
			List2<evrilio.talren.business.Point> associatedPoints =
				new SmartList<evrilio.talren.business.Point>();
			for(evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if(point.getSelectionBounds(context.getPaintInfo()).contains(location))
					associatedPoints.add(point);
			if(associatedPoints.size() == 1)
				location = associatedPoints.getFirst() == null ? 
						null : associatedPoints.getFirst().getLocation();
			else if(associatedPoints.isEmpty()) {
				List2<Segment> segments = new SmartList<Segment>();
				for(Segment segment : ProjectUtils.getProject().getSegments())
					if(segment.getSelectionBounds(context.getPaintInfo()).contains(location))
						segments.add(segment);
				if(segments.size() == 1) {
					if(ProjectUtils.getProject().isSnapToGrid() 
							&& !MainFrame.getMainFrame().isAltDown())
						location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), 
								location, segments.getFirst(), context.getPaintInfo().getZoomFactor());
					location = segments.getFirst().getNearestPointOf(location);
				} else if(ProjectUtils.getProject().isSnapToGrid() 
						&& !MainFrame.getMainFrame().isAltDown())
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
							location, context.getPaintInfo().getZoomFactor());
			} else if(ProjectUtils.getProject().isSnapToGrid() 
					&& !MainFrame.getMainFrame().isAltDown())
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
						location, context.getPaintInfo().getZoomFactor());

			//on sélectionne directement le point de l'intervalle de recherche s'il existe
			for(EarthPressureRangePoint earthPressureRangePoint :
				ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
				.getEarthPressureRangePoints())
				if(earthPressureRangePoint.equals(location)) {
					if(context.getSelectedPaintable() != earthPressureRangePoint) {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
								earthPressureRangePoint);
						processSelection(ToolContextBuilder
								.builder(context)
								.setSelectionSource(SelectionSource.MOUSE_CLICKED)
								.setSelectedPaintable(earthPressureRangePoint)
								.buildForProcessSelection());
						MainFrame.getMainFrame().updateAll();
					}
					return;
				}
			
			//sinon, on construit le point d'aperçu de l'intervalle de recherche
			EarthPressureRangePoint newEarthPressureRangePoint =
				new StandardEarthPressureRangePoint(
						ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), 
						location.getX(), location.getY());
			
			int index = IndexDeterminationAlgorithms.ORDINATE_ORDER_ALGORITHM.reverse()
				.determinateIndex(
						newEarthPressureRangePoint, 
						ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
						.getEarthPressureRangePoints());
			
			//graphiques
			context.getGraphics2D().setStroke(
					new AdaptiveStroke(0.8f, 0, 2, 10,
							new float[] {6, 6}, 0, true, context.getPaintInfo()));
			context.getGraphics2D().setColor(Color.GRAY);
			// Dashed lines join the previewed position to its neighbours in list order: index - 1
			// above and index below. Either line is left out at the ends of the list.
			if(index > 0) {
				EarthPressureRangePoint upperPoint = ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
					.getEarthPressureRangePoint(index - 1);
				context.getGraphics2D().draw(new Line2D.Double(location.getX(),
						-location.getY(), upperPoint.getX(), -upperPoint.getY()));
			}
			if(index < ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
					.getEarthPressureRangePointCount()) {
				EarthPressureRangePoint lowerPoint = ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
					.getEarthPressureRangePoint(index);
				context.getGraphics2D().draw(new Line2D.Double(location.getX(),
						-location.getY(), lowerPoint.getX(), -lowerPoint.getY()));
			}
		} else {
			// This branch runs while a drag is in progress, and it reads endDragPoint, which only
			// the drag and wheel handlers set.
			context.getGraphics2D().setStroke(
					new AdaptiveStroke(0.8f, context.getPaintInfo()));
			context.getGraphics2D().setColor(Color.BLACK);
			context.getGraphics2D().draw(new Line2D.Double(
					startDragPoint.getX(), -startDragPoint.getY(),
					endDragPoint.getX(), -endDragPoint.getY()));			
			double angle = Tools.getAbsoluteAngle(endDragPoint.getPoint2D(), startDragPoint.getPoint2D());
			double distance = startDragPoint.distance(
					endDragPoint.getPoint2D());
			// The arrowhead size is capped on screen. For example, at zoom 2 the cap is 50 / 2 /
			// 2.5 = 10 units, and each barb is a third of that, at ±30° around the arrow's
			// direction.
			distance = Tools.restrict(distance, 0, 50
					/ context.getPaintInfo().getZoomFactor() / 2.5);
			
			context.getGraphics2D().draw(new Line2D.Double(
					endDragPoint.getX(), -endDragPoint.getY(), 
					endDragPoint.getX() + distance / 3 * Math.cos(angle + Math.PI / 6),
					-endDragPoint.getY() - distance / 3 * Math.sin(angle + Math.PI / 6)));	
			context.getGraphics2D().draw(new Line2D.Double(
					endDragPoint.getX(), -endDragPoint.getY(), 
					endDragPoint.getX() + distance / 3 * Math.cos(angle - Math.PI / 6),
					-endDragPoint.getY() - distance / 3 * Math.sin(angle - Math.PI / 6)));	
		}
	}
	
	public BufferedImage getCursorImage(ToolContext<EarthPressureRangePoint> context) {
		//curseur de dessin ou de déplacement de points existants
		if(lastDragPoint == null && (!MainFrame.isMainFrameInitialized()
				|| !MainFrame.getMainFrame().isCtrlDown())
				|| startDragPoint != null) {
			//s'il y a un point sous le curseur
			EarthPressureRangePoint[] points = getSelectablePaintables(
					ToolContextBuilder.builder(context, true).buildForGetSelectablePaintables());
			if(points.length == 1)
				return Image.getImage("move_cursor.png", "earth_pressure_range_point_layered_cursor.png");

			else {
				List2<evrilio.talren.business.Point> points2 = new SmartList<evrilio.talren.business.Point>();
				for(evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
					if(point.getSelectionBounds(context.getPaintInfo()).contains(context.getPoint().getRealPoint()))
						points2.add(point);
				if(points2.size() == 1)
					return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
				else if(points2.isEmpty()) {
					List2<Segment> segments = new SmartList<Segment>();
					for(Segment segment : ProjectUtils.getProject().getSegments())
						if(segment.getSelectionBounds(context.getPaintInfo()).contains(context.getPoint().getRealPoint()))
							segments.add(segment);
					
					if(segments.size() == 1) {
						Segment segment = segments.getFirst();
						if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							double gridSize = ProjectUtils.getProject().getGridSize();
							// For a horizontal segment lying on a grid line, only points that also
							// fall on vertical grid lines can add a crossing. For example, with
							// grid 1, a y of 2.9995 counts as on the grid because its remainder
							// 0.9995 is greater than 1 - 0.001.
							if(Tools.areApproximatelyEqual(segment.getPoint1().getY(),
									segment.getPoint2().getY(), 0.001)
									&& (Math.abs(segment.getPoint1().getY()
											% gridSize) < 0.001
											|| Math.abs(segment.getPoint1().getY()
											% gridSize) > gridSize - 0.001)) {
								SnappablePoint[] points3 = Tools.arrayAmong(ToolUtils
										.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
										public boolean shouldSelect(SnappablePoint t) {return t.isOnVerticalGrid();}});
								for(SnappablePoint point : points3)
									if(point.isNear(context.getPoint().getRealPoint(),
											context.getPaintInfo().getZoomFactor()))
										return Image.getImage("draw_cursor.png", 
												"segment_layered_cursor.png", 
												"grid_layered_cursor.png");	
								return Image.getImage("draw_cursor.png", 
										"segment_layered_cursor.png", 
										"horizontal_grid_layered_cursor.png");
								
							} else if(Tools.areApproximatelyEqual(segment.getPoint1().getX(),
									segment.getPoint2().getX(), 0.001)
									&& (Math.abs(segment.getPoint1().getX()
											% gridSize) < 0.001
											|| Math.abs(segment.getPoint1().getX()
											% gridSize) > gridSize - 0.001)) {
								SnappablePoint[] points3 = Tools.arrayAmong(ToolUtils
										.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
										public boolean shouldSelect(SnappablePoint t) {return t.isOnHorizontalGrid();}});
								for(SnappablePoint point : points3)
									if(point.isNear(context.getPoint().getRealPoint(),
											context.getPaintInfo().getZoomFactor()))
										return Image.getImage("draw_cursor.png", 
												"segment_layered_cursor.png", 
												"grid_layered_cursor.png");	
								return Image.getImage("draw_cursor.png", 
										"segment_layered_cursor.png", 
										"vertical_grid_layered_cursor.png");								
							} else {
								SnappablePoint[] points3 = ToolUtils
									.getAllSnappablePoints(segment);
								List2<SnappablePoint> nearPoints = new SmartList<SnappablePoint>();
								for(SnappablePoint point : points3)
									if(point.isNear(context.getPoint().getRealPoint(),
											context.getPaintInfo().getZoomFactor()))
										nearPoints.add(point);
								if(nearPoints.isEmpty())
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
								else if(nearPoints.size() == 1) {
									if(nearPoints.getFirst().isOnHorizontalGrid())
										if(nearPoints.getFirst().isOnVerticalGrid())
											return Image.getImage("draw_cursor.png", 
													"segment_layered_cursor.png", "grid_layered_cursor.png");
										else 
										return Image.getImage("draw_cursor.png", 
												"segment_layered_cursor.png", 
												"horizontal_grid_layered_cursor.png");
									else if(nearPoints.getFirst().isOnVerticalGrid())
										return Image.getImage("draw_cursor.png", 
												"segment_layered_cursor.png", 
												"vertical_grid_layered_cursor.png");
									else return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
								} 
								
								// Among several snappable points near the cursor, the nearest one
								// chooses the grid overlay; on equal distances the first one found
								// is kept.
								double minDistance = nearPoints.getFirst().distance(context.getPoint().getRealPoint());
								SnappablePoint minPoint = nearPoints.getFirst();
								for(int i=1;i<nearPoints.size();i++) {
									SnappablePoint p = nearPoints.get(i);
									double distance = p.distance(context.getPoint().getRealPoint());
									if(distance < minDistance) {
										minDistance = distance;
										minPoint = p;
									}
								}
								
								if(minPoint.isOnHorizontalGrid())
									if(minPoint.isOnVerticalGrid())
										return Image.getImage("draw_cursor.png", 
												"segment_layered_cursor.png", "grid_layered_cursor.png");
									else 
									return Image.getImage("draw_cursor.png", 
											"segment_layered_cursor.png", 
											"horizontal_grid_layered_cursor.png");
								else if(minPoint.isOnVerticalGrid())
									return Image.getImage("draw_cursor.png", 
											"segment_layered_cursor.png", 
											"vertical_grid_layered_cursor.png");
								else return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
						} else return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					} else if(!segments.isEmpty()) {
						// With several segments under the cursor, two or more range points show
						// the move cursor; otherwise the cursor shows several segments.
						if(points.length >= 2)
							return Image.getImage("move_cursor.png", "earth_pressure_range_points_layered_cursor.png");
						else return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
					} else if(ProjectUtils.getProject().isSnapToGrid()
						&& MainFrame.isMainFrameInitialized()
						&& !MainFrame.getMainFrame().isAltDown()) {
						// Index 0 is tested with the horizontal overlay and index 1 with the
						// vertical one, and both together show the full grid overlay.
						boolean[] isNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
								context.getPoint().getRealPoint(), context.getPaintInfo().getZoomFactor());
						if(isNearTheGrid[0]) 
							if(isNearTheGrid[1])
								return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
							else return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
						else if(isNearTheGrid[1]) 
							return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
						else return Image.getImage("draw_cursor.png");
					} else return Image.getImage("draw_cursor.png");
				} else {
					if(points.length >= 2)
						return Image.getImage("move_cursor.png", "earth_pressure_range_points_layered_cursor.png");
					else return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
				}
			}
		} else //curseur de translation du dessin
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
	}
	
	public ImageIcon getIcon() {
		return Image.getIcon("draw_earth_pressure_range_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_intervalle_recherche_tip");
	}
	
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof EarthPressureRangeDrawingTool;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////     Menu du logiciel  /////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Inutilisée car aucune action n'est définie.
	 */
	public void load() { }
	
	/**
	 * Inutilisée car aucune action n'est définie.
	 */
	public void unload() { }
	
	public String getHelpString() {
		return "";
	}
}
