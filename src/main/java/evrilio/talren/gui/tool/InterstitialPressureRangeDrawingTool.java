package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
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
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardInterstitialPressureRangePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.InterstitialPressureProfilePropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.InterstitialPressureRangePointAdditionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointDeletionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointModificationEdit;

/**
 * Implementation de l'outil 'dessin de diagramme de pression interstitielles'
 * 
 */
public class InterstitialPressureRangeDrawingTool implements Tool<InterstitialPressureRangePoint> {

	/**
	 * Coordonnee du curseur lorsque le bouton de la souris est preese (p1)
	 */
	private Vertex startDragPoint;

	/**
	 * Coordonnee du curseur pendant l'alongement et actualisee au relâchement du bouton de la
	 * souris (p2)
	 */
	private Vertex endDragPoint;

	/**
	 * Coordonnee du curseur au moment ou l'on clique
	 */
	private Point lastDragPoint;

	/**
	 * Constructeur
	 */
	public InterstitialPressureRangeDrawingTool() {
		this.endDragPoint = null;
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}

	/*
	 * (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseClicked(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseClicked(ToolContext<InterstitialPressureRangePoint> toolContext) {
		InterstitialPressureProfile currentInterstitialPressureProfile = getCurrentInterstitialPressureProfile();

		if (currentInterstitialPressureProfile == null || !currentInterstitialPressureProfile.isEnabled()) {
			return;
		}

		// si l'on a un point pre-selectionne (point sous la souris), on ne fait rien
		if (toolContext.getSelectedPaintable() != null) {
			return;
		}

		// recherche et selection du point sur lequel on a clique
		Point2D location = toolContext.getPoint().getRealPoint();

		// d'abord, on voit si l'on clique sur un point ou un vertice
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
				points.add(point);
			}
		}

		// d'abord on essaie de positionner un point par rapport aux points existants
		if (points.size() == 1) {
			// cas d'un vertice
			// (la terminologie "point->vertice" est donc paradoxale: existe uniquement pour des
			// raisons
			// de complexite; le vertice correspond au contour du point! C'est un peu la confusion
			// "vecteur"
			// -- "point" du prof de math)
			location = points.getFirst() == null ? null : points.getFirst().getLocation();
		} else if (points.isEmpty()) {
			// on regarde si l'on pourrait dessiner sur un segment
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
					segments.add(segment);
				}
			}

			// si l'on clique pas dans un segment, on essaie de positionner un point noeud
			if (segments.size() != 1) {
				// Snapping applies only while the project has snap-to-grid on and Alt is not held;
				// holding Alt places the point at the raw cursor position.
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo()
							.getZoomFactor());
				}
			} else {
				// calage du point le plus proche des coordonees du point de la souris sur le segment
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(),
							toolContext.getPaintInfo().getZoomFactor());
				}
				// Projection onto the segment runs after the grid snap, so the final location
				// always lies on the segment even when the snapped grid point was off it.
				location = segments.getFirst().getNearestPointOf(location);
			}
		} else {
			// calage du point le plus proche des coordonees du point de la souris
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
			}
		}

		// cas d'une selection
		for (InterstitialPressureRangePoint rangePoint : currentInterstitialPressureProfile.getInterstitialPressureRangePoints()) {
			// Compares the range point with a bare Point2D through Object.equals, so a hit needs
			// an equals in the range point class that accepts a Point2D; the cast to Object keeps
			// the compiler from rejecting the mixed-type comparison.
			if (((Object) rangePoint).equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(rangePoint);
				processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(
						rangePoint).buildForProcessSelection());
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}

		// cas d'un strict ajout
		// creation d'un nouveau point si il n'existe pas deja
		InterstitialPressureRangePoint newInterstitialPressureRangePoint = new StandardInterstitialPressureRangePoint(
				currentInterstitialPressureProfile, location.getX(), location.getY());

		// ajout du point au diagramme
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new InterstitialPressureRangePointAdditionEdit(newInterstitialPressureRangePoint, currentInterstitialPressureProfile,
						IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newInterstitialPressureRangePoint,
								currentInterstitialPressureProfile.getInterstitialPressureRangePoints())).doo());

		// que faire si propertyPanel est null?
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newInterstitialPressureRangePoint);
		// The property panel is rebuilt for the profile's stage so it shows the new point; it runs
		// after setSelectedPaintable so the new panel opens on the point just added.
		MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(new InterstitialPressureProfilePropertyPanel(currentInterstitialPressureProfile
						.getStage(), currentInterstitialPressureProfile)));
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * On ne fait rien
	 * 
	 * @see evrilio.talren.gui.tool.Tool#processMouseDoubleClicked(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseDoubleClicked(ToolContext<InterstitialPressureRangePoint> toolContext) {
	}

	/**
	 * On ne fait rien
	 * 
	 * @see evrilio.talren.gui.tool.Tool#processMouseRightClicked(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseRightClicked(ToolContext<InterstitialPressureRangePoint> toolContext) {
	}

	/**
	 * On n'implemente que lorsque un point est selectionne ET encore que si la touche
	 * <code>CTRL</code> n'est pas maintenue. Lorsque l'on commence a glisser, le point p1
	 * (<code>startDragPoint</code>) est le point selectionne au prealable par
	 * {@link #processSelection(ToolContext)} et alors glise. Autrement, si la combinaison de
	 * touche est maintenue, le deplacement de la souris induit un deplacement de la vue.
	 * 
	 * @see evrilio.talren.gui.tool.Tool#processMouseDragged(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// si l'on a un point pre-selectionne, on entre en mode dessin ou si l'on a deja entame un
		// processus de dessin
		if (toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown() || startDragPoint != null) {
			// on se souvient du point sous la souris au debut du drag (p1), si cela n'a pas deja ete
			// fait
			if (startDragPoint == null) {
				// p1 is taken only on the first drag event and then kept until the drop clears it.
				startDragPoint = toolContext.getSelectedPaintable();
			}

			// on recupere les points selectionnables sous la position courante
			InterstitialPressureRangePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(
					InterstitialPressureRangePoint.class).setPoint(toolContext.getCurrentPoint()).setPaintInfo(toolContext.getPaintInfo())
					.buildForGetSelectablePaintables());

			// on se souvient du point courant du drag (p2)
			if (selectablePaintables.length == 1) {
				// cas d'un vertice
				endDragPoint = selectablePaintables[0];
			} else {
				// on utilise le meme genre de technique que pour processMouseClicked

				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
				// d'abord, on voit si l'on clique sur un point ou un vertice
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
						points.add(point);
					}
				}

				// d'abord on essaie de positionner un point par rapport aux points existants
				if (points.size() == 1) {
					// cas d'un vertice (oui, la dependance generale point<->vertice est compliquee...)
					currentLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
				} else if (points.isEmpty()) {
					// on regarde si l'on pourrait dessiner sur un segment
					List2<Segment> segments = new SmartList<Segment>();
					for (Segment segment : ProjectUtils.getProject().getSegments()) {
						if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
							segments.add(segment);
						}
					}

					// si l'on clique pas dans un segment, on essaie de positionner un point noeud
					if (segments.size() != 1) {
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext
									.getPaintInfo().getZoomFactor());
						}
					} else {
						// calage du point le plus proche des coordonees du point de la souris sur le
						// segment
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation, segments
									.getFirst(), toolContext.getPaintInfo().getZoomFactor());
						}
						currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
					}
				} else {
					// calage du point le plus proche des coordonees du point de la souris
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext
								.getPaintInfo().getZoomFactor());
					}
				}

				// Wraps the placed location so the arrow painter can read p2 through the same
				// Vertex methods as a range point.
				endDragPoint = new VertexPoint(currentLocation);
			}
			return;
		}

		// si aucun point sous la souris (et on a pas encore lance un processus de dessin ou la
		// combinaison de touche n'est pas maintenue),
		// alors on deplace directement la vue
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// On deplace de la difference en X et Y des 2 positions entre le debut et la fin du
		// deplacement
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
				/ toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
				/ toolContext.getPaintInfo().getZoomFactor());
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	/**
	 * Deplace le point selectionne du diagramme de pression interstitielles a la position de
	 * relachement
	 * 
	 * @note La plupart du code est une répetition de processMouseClicked
	 * @see evrilio.talren.gui.tool.Tool#processMouseDropped(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseDropped(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// on efface ce point de reference
		endDragPoint = null;
		// on efface ce point de reference
		startDragPoint = null;
		// si il n'y a eu alongement d'un point
		if (toolContext.getSelectedPaintable() != null && lastDragPoint == null) {
			// force a absence de point de reference dans le cas d'un evenement de drag
			lastDragPoint = null;
			InterstitialPressureProfile currentInterstitialPressureProfile = getCurrentInterstitialPressureProfile();

			if (currentInterstitialPressureProfile == null || !currentInterstitialPressureProfile.isEnabled()) {
				return;
			}

			// on recupere les points selectionnables sous la position de relachement
			InterstitialPressureRangePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(
					InterstitialPressureRangePoint.class).setPoint(toolContext.getFinalPoint()).setPaintInfo(toolContext.getPaintInfo())
					.buildForGetSelectablePaintables());

			// relachement sur un point existant: aucune modification
			if (selectablePaintables.length == 1) {
				return;
			}

			// recherche du point le plus proche des coordonees du curseur
			Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

			// d'abord, on voit si l'on clique sur un point ou un vertice
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation)) {
					points.add(point);
				}
			}

			// d'abord on essaie de positionner un point par rapport aux points existants
			if (points.size() == 1) {
				// cas d'un vertice (oui, la dependance generale point<->vertice est compliquee...)
				finalLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
			} else if (points.isEmpty()) {
				// on regarde si l'on pourrait dessiner sur un segment
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation)) {
						segments.add(segment);
					}
				}

				// si l'on clique pas dans un segment, on essaie de positionner un point noeud
				if (segments.size() != 1) {
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo()
								.getZoomFactor());
					}
				} else {
					// calage du point le plus proche des coordonees du point de la souris sur le
					// segment
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocation, segments
								.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					finalLocation = segments.getFirst().getNearestPointOf(finalLocation);
				}
			} else {
				// calage du point le plus proche des coordonees du point de la souris
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo()
							.getZoomFactor());
				}
			}

			// on ne deplace pas le point si il y a deja un point de ces coordonnees la
			for (InterstitialPressureRangePoint interstitialPressureRangePoint : currentInterstitialPressureProfile
					.getInterstitialPressureRangePoints()) {
				if (((Object) interstitialPressureRangePoint).equals(finalLocation)) {
					return;
				}
			}

			// requete de modification adequate
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new InterstitialPressureRangePointModificationEdit(toolContext.getSelectedPaintable(), finalLocation).doo());
			MainFrame.getMainFrame().updateAll();
			return;
		}

		// Clears the pan anchor so the next pan starts from its own initial point rather than
		// jumping from the last one.
		lastDragPoint = null;
	}

	/**
	 * Actualise le zoom puis, pendant un glissement, le point p2
	 * 
	 * @see evrilio.talren.gui.tool.Tool#processMouseWheelMoved(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseWheelMoved(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// on zoom
		if (toolContext.getWheelRotation() < 0) {
			// si l'on down la roulette de la souris, on se rapproche
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());
		} else {
			// si l'on up la roulette de la souris, on s'eloigne
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}

		// mise a jour de la recherche de point lors d'un drag
		if (startDragPoint != null) {
			InterstitialPressureRangePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(
					InterstitialPressureRangePoint.class).setPoint(toolContext.getPoint()).setPaintInfo(toolContext.getPaintInfo())
					.buildForGetSelectablePaintables());

			// on se souvient du point courant du drag (p2)
			if (selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				// on utilise le meme genre de technique que pour processMouseClicked

				Point2D currentLocation = toolContext.getPoint().getRealPoint();
				// d'abord, on voit si l'on clique sur un point ou un vertice
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
						points.add(point);
					}
				}

				// d'abord on essaie de positionner un point par rapport aux points existants
				if (points.size() == 1) {
					// cas d'un vertice (oui, la dependance generale point<->vertice est compliquee...)
					currentLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
				} else if (points.isEmpty()) {
					// on regarde si l'on pourrait dessiner sur un segment
					List2<Segment> segments = new SmartList<Segment>();
					for (Segment segment : ProjectUtils.getProject().getSegments()) {
						if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
							segments.add(segment);
						}
					}

					// si l'on clique pas dans un segment, on essaie de positionner un point noeud
					if (segments.size() != 1) {
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext
									.getPaintInfo().getZoomFactor());
						}
					} else {
						// calage du point le plus proche des coordonees du point de la souris sur le
						// segment
						if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation, segments
									.getFirst(), toolContext.getPaintInfo().getZoomFactor());
						}
						currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
					}
				} else {
					// calage du point le plus proche des coordonees du point de la souris
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext
								.getPaintInfo().getZoomFactor());
					}
				}

				endDragPoint = new VertexPoint(currentLocation);
			}
		}
	}

	/**
	 * Efface le point selectionne du diagramme de pression interstitielles lors d'un appui sur
	 * SUPPR ou RETOUR ARRIERE
	 * 
	 * @see evrilio.talren.gui.tool.Tool#processKeyEvent(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public boolean processKeyEvent(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// si la fenetre n'est pas initialisee on ne peut pas traiter l'evenement
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}

		// si les actions sont autres que DELETE, on quitte
		if (!(toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				|| toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED || toolContext.getKeyEvent().getModifiers() != 0) {
			return false;
		}

		// si rien n'est selectionne, on quitte
		if (toolContext.getSelectedPaintable() == null) {
			return false;
		}

		// on commence par effacer le point
		InterstitialPressureRangePoint interstitialPressureRangePoint = toolContext.getSelectedPaintable();

		// The profile check comes after the selection check, so a disabled profile refuses
		// deletion even with a point selected.
		InterstitialPressureProfile currentInterstitialPressureProfile = getCurrentInterstitialPressureProfile();
		if (currentInterstitialPressureProfile == null || !currentInterstitialPressureProfile.isEnabled()) {
			return false;
		}

		// on lance un processus d'annulation
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new InterstitialPressureRangePointDeletionEdit(interstitialPressureRangePoint, currentInterstitialPressureProfile).doo());
		MainFrame.getMainFrame().updateAll();

		// The event is consumed only after a deletion, so unhandled keys keep going through normal
		// dispatch.
		toolContext.getKeyEvent().consume();
		return true;
	}

	/**
	 * Si un point est selectionne, on affiche ses proprietes
	 * 
	 * @see evrilio.talren.gui.tool.Tool#processSelection(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processSelection(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// Updates the panel only when it is a profile panel; any other panel is left untouched.
		if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof InterstitialPressureProfilePropertyPanel)) {
			return;
		}
		// selection du point si il existe
		((InterstitialPressureProfilePropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
				.setSelectedInterstitialPressureRangePoint(toolContext.getSelectedPaintable());
	}

	/**
	 * Recherche des points du diagramme sous le curseur; le point precedemment selectionne est
	 * privilegie s'il se trouve sous le curseur.
	 * 
	 * @see evrilio.talren.gui.tool.Tool#getSelectablePaintables(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public InterstitialPressureRangePoint[] getSelectablePaintables(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// The previously selected point wins whenever it is under the cursor, so among overlapping
		// points the current one keeps focus and the result has exactly one entry.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(
						toolContext.getPoint().getRealPoint())) {
			return new InterstitialPressureRangePoint[] {toolContext.getPreviouslySelectedPaintable()};
		}

		// recherche des points sous le curseur
		List2<InterstitialPressureRangePoint> interstitialPressureRangePoints = new SmartList<InterstitialPressureRangePoint>();
		InterstitialPressureProfile currentInterstitialPressureProfile = getCurrentInterstitialPressureProfile();
		if (currentInterstitialPressureProfile == null || !currentInterstitialPressureProfile.isEnabled()) {
			// A missing or disabled profile yields an empty array, never null, so callers can
			// always read length.
			return new InterstitialPressureRangePoint[0];
		}
		for (InterstitialPressureRangePoint interstitialPressureRangePoint : currentInterstitialPressureProfile
				.getInterstitialPressureRangePoints()) {
			if (interstitialPressureRangePoint.getSelectionBounds(toolContext.getPaintInfo()).contains(
					toolContext.getPoint().getRealPoint())) {
				interstitialPressureRangePoints.add(interstitialPressureRangePoint);
			}
		}
		return interstitialPressureRangePoints.toArray(new InterstitialPressureRangePoint[interstitialPressureRangePoints.size()]);
	}

	/**
	 * Un objet reste selectionne tant qu'il est un point de diagramme de pression interstitielles
	 * 
	 * @see evrilio.talren.gui.tool.Tool#shouldRemainSelected(evrilio.talren.business.Paintable)
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof InterstitialPressureRangePoint;
	}

	/**
	 * Le click sur un point doit etre interprete comme une signification de debut de drag que si la
	 * combinaison de touche n'est pas maintenue
	 * 
	 * @see evrilio.talren.gui.tool.Tool#shouldUpdateSelectionWhenStartingDrag()
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// While Ctrl is held, a press on a point does not change the selection, since the drag
		// then pans the view.
		return !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown());
	}

	/**
	 * Hors glissement, dessine en pointilles gris les segments reliant la position de la souris aux
	 * points voisins du diagramme. Pendant un glissement, dessine une fleche noire du point p1 au
	 * point p2.
	 * 
	 * @see evrilio.talren.gui.tool.Tool#paint(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void paint(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// dessin de l'assiette afin de savoir ou l'on va appuyer exactement
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		// The target disc is drawn only when 0.001 model units exceed 2 px, that is at zoom above
		// 2000; its diameter is 0.001 * 2.38 model units, centred on the cursor.
		if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2 && mousePosition != null) {
			// dessin de l'assiette en transparence
			toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
			Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
			Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(),
					panelDimensions.width, panelDimensions.height);
			toolContext.getGraphics2D().fill(
					new Ellipse2D.Double(realCoordinates.getX() - 0.001 * 1.19, -realCoordinates.getY() - 0.001 * 1.19,
							0.001 * 2.38, 0.001 * 2.38));
		}

		// cas normal
		if (startDragPoint == null) {
			// on ne peut dessiner des diagrammess qui sur la souris
			if (mousePosition == null) {
				return;
			}

			if (ProjectUtils.getProject().getCurrentStage() == null) {
				return;
			}

			// on recupere le diagramme de pression interstitielle
			InterstitialPressureProfile currentInterstitialPressureProfile = getCurrentInterstitialPressureProfile();
			if (currentInterstitialPressureProfile == null || !currentInterstitialPressureProfile.isEnabled()) {
				return;
			}

			// s'il n'y a aucun point, rien a tracer
			if (currentInterstitialPressureProfile.getInterstitialPressureRangePointCount() == 0) {
				return;
			}

			// recherche du point le plus proche des coordonees de la souris
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			Point2D location = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(),
					panelDimension.width, panelDimension.height);

			// d'abord, on voit si l'on clique sur un point ou un vertice
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
					points.add(point);
				}
			}

			// d'abord on essaie de positionner un point par rapport aux points existants
			if (points.size() == 1) {
				// cas d'un vertice (encore aie ... la dependance premiere point<->vertice est encore
				// compliquee...)
				location = points.getFirst() == null ? null : points.getFirst().getLocation();
			} else if (points.isEmpty()) {
				// on regarde si l'on pourrait dessiner sur un segment
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
						segments.add(segment);
					}
				}

				// si l'on clique pas dans un segment, on essaie de positionner un point noeud
				if (segments.size() != 1) {
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						location = ToolUtils
								.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
					}
				} else {
					// calage du point le plus proche des coordonees du point de la souris sur le
					// segment
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(),
								toolContext.getPaintInfo().getZoomFactor());
					}
					location = segments.getFirst().getNearestPointOf(location);
				}
			} else {
				// calage du point le plus proche des coordonees du point de la souris
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo()
							.getZoomFactor());
				}
			}

			// cas d'une selection
			for (InterstitialPressureRangePoint rangePoint : currentInterstitialPressureProfile.getInterstitialPressureRangePoints()) {
				// Selects an existing point from inside paint, so merely hovering over a range
				// point's location selects it and refreshes the whole frame, once: a point already
				// selected is left as it is, so the repaint that follows does not select it again.
				if (((Object) rangePoint).equals(location)) {
					if (toolContext.getSelectedPaintable() != rangePoint) {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(rangePoint);
						processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED)
								.setSelectedPaintable(rangePoint).buildForProcessSelection());
						MainFrame.getMainFrame().updateAll();
					}
					return;
				}
			}

			// cas d'un strict ajout
			// creation d'un nouveau point si il n'existe pas deja
			InterstitialPressureRangePoint newInterstitialPressureRangePoint = new StandardInterstitialPressureRangePoint(
					currentInterstitialPressureProfile, location.getX(), location.getY());

			// puis on le dessine
			int index = IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newInterstitialPressureRangePoint,
					currentInterstitialPressureProfile.getInterstitialPressureRangePoints());
			toolContext.getGraphics2D().setStroke(
					new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] {6, 6}, 0, true, toolContext
							.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.GRAY);

			// on dessine un segment gris la ou le point va etre situe
			if (index > 0) {
				InterstitialPressureRangePoint previousPoint = currentInterstitialPressureProfile.getInterstitialPressureRangePoint(index
						- 1);
				toolContext.getGraphics2D().draw(
						new Line2D.Double(location.getX(), -location.getY(), previousPoint.getX(), -previousPoint.getY()));
			}
			if (index < currentInterstitialPressureProfile.getInterstitialPressureRangePointCount()) {
				InterstitialPressureRangePoint nextPoint = currentInterstitialPressureProfile.getInterstitialPressureRangePoint(index);
				toolContext.getGraphics2D().draw(
						new Line2D.Double(location.getX(), -location.getY(), nextPoint.getX(), -nextPoint.getY()));
			}
		} else {
			// si le processus de drag est en cours, on dessine le segment noir du point1 au point2
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.BLACK);
			toolContext.getGraphics2D().draw(
					new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));

			// on calcule l'angle qu'a parcouru la souris du point1 au point2
			double absoluteAngle = Tools.getAbsoluteAngle(endDragPoint.getPoint2D(), startDragPoint.getPoint2D());
			// on calcule a quelle distance se trouve la souris (restreinte obligatoirement par une
			// longueur maximale)
			double distance = startDragPoint.distance(endDragPoint.getPoint2D());
			// The head length is capped at 50 px divided by 2.5, that is 20 px in model units,
			// then a third is used, so the head stays under about 6.7 px whatever the zoom or drag
			// length.
			distance = Tools.restrict(distance, 0, 50 / toolContext.getPaintInfo().getZoomFactor() / 2.5);

			// on dessine le premier trait de la pointe de fleche
			toolContext.getGraphics2D().draw(
					new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3
							* Math.cos(absoluteAngle + Math.PI / 6), -endDragPoint.getY() - distance / 3
							* Math.sin(absoluteAngle + Math.PI / 6)));
			// on dessine le second trait de la pointe de fleche
			toolContext.getGraphics2D().draw(
					new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3
							* Math.cos(absoluteAngle - Math.PI / 6), -endDragPoint.getY() - distance / 3
							* Math.sin(absoluteAngle - Math.PI / 6)));
		}
	}

	/**
	 * Retourne l'image du curseur suivant le contexte:
	 * <ul>
	 * <li>curseur pour lorsque le processus de drag (zoom) a ete lance avec la combinaison de touche maintenue</li>
	 * <li>curseur deplacement de vue si du drag
	 * est en cours</li>
	 * <li>curseur de selection de diagramme de pression interstitielles</li>
	 * 
	 * </ul>
	 * 
	 * @see evrilio.talren.gui.tool.Tool#getCursorImage(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public BufferedImage getCursorImage(ToolContext<InterstitialPressureRangePoint> toolContext) {
		// si le drag est lance (sans point pre-selectionne) ou si l'on a une combinaison de touche
		// maintenue, alors on
		// vient de lancer un processus de zoom
		if ((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null) {
			// curseur de zoom
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}

		// dans les autres cas, le curseur s'ajuste rien qu'à regarder le mode de selection de
		// l'outil
		// recherche du point
		InterstitialPressureRangePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true)
				.buildForGetSelectablePaintables());
		// One selectable range point under the cursor shows the move cursor, since dragging from
		// it moves the point.
		if (selectablePaintables.length == 1) {
			return Image	.getImage("move_cursor.png",
					"interstitial_pressure_range_point_layered_cursor.png");
		} else {
			// d'abord, on voit si l'on clique sur un point ou un vertice
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
					points.add(point);
				}
			}

			// d'abord on essaie de positionner un point par rapport aux points existants
			if (points.size() == 1) {
				// cas d'un vertice (tiens encore une dependance compliquee: point->vertice)
				return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
			} else if (points.isEmpty()) {
				// on regarde si l'on pourrait dessiner sur un segment
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
						segments.add(segment);
					}
				}

				// cas ou l'on survole un seul segment
				if (segments.size() == 1) {
					Segment segment = segments.getFirst();

					// (difficile?) calcul du snap to grid
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

						double gridSize = ProjectUtils.getProject().getGridSize();

						// on voit si l'on est sur une horiont ou vertical et sur une droite du
						// quadrillage si tel
						// est le cas, on remplit le cache du point le plus proche
						// (SHOULD: on peut encore etre sur une intersection ou au moins sur une
						// croix)
						if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1e-3)
								&& (Math.abs(segment.getPoint1().getY() % gridSize) < 1e-3 || Math.abs(segment.getPoint1()
										.getY()	% gridSize) > gridSize - 1e-3)) {
							// On a grid row only crossings with vertical grid lines add snapping,
							// so only those are checked for the full-grid cursor.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
									new Selector<SnappablePoint>() {

										@Override
										public boolean shouldSelect(SnappablePoint t) {
											return t.isOnVerticalGrid();
										}
									});
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
										.getZoomFactor())) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						} else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1e-3)
								&& (Math.abs(segment.getPoint1().getX() % gridSize) < 1e-3 || Math.abs(segment.getPoint1()
										.getX()	% gridSize) > gridSize - 1e-3)) {
							// on voit si l'on est sur une horiont ou vertical et sur une droite du
							// quadrillage si tel
							// est le cas, on remplit le cache du point le plus proche
							// (SHOULD: on peut encore etre sur une intersection ou au moins sur une
							// croix)
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
									new Selector<SnappablePoint>() {

										@Override
										public boolean shouldSelect(SnappablePoint t) {
											return t.isOnHorizontalGrid();
										}
									});
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
										.getZoomFactor())) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						} else {
							// points calables du segment
							SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);

							// on compile la liste des points calables proches
							List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
										.getZoomFactor())) {
									nearSnappablePoints.add(snappablePoint);
								}
							}

							// differentes situations
							if (nearSnappablePoints.isEmpty()) {
								// pas d'effet de snap
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							} else if (nearSnappablePoints.size() == 1) {
								// on s'approche d'une grille et eventuellement une ligne
								if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
									if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									} else {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
												"horizontal_grid_layered_cursor.png");
									}
								}
								if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}

								// cas ou l'effet d'aimant ne se ressent pas
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							} else {
								// cas ou l'on a plus d'aimantation possible (sur une ligne et sur une
								// grille, une grille et
								// un point...)
								// le but est de ne donner que un effet d'aimantation
								// SHOULD: cas sur une grille et sur une ligne

								double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
								SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
								for (int i = 1; i < nearSnappablePoints.size(); i++) {
									SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
									double currentDistance = currentSnappablePoint.distance(toolContext.getPoint().getRealPoint());
									if (currentDistance < distance) {
										distance = currentDistance;
										nearestSnappablePoint = currentSnappablePoint;
									}
								}

								// on s'approche d'une grille et eventuellement une ligne
								if (nearestSnappablePoint.isOnHorizontalGrid()) {
									if (nearestSnappablePoint.isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									} else {
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
												"horizontal_grid_layered_cursor.png");
									}
								}
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}

								// cas ou l'effet d'aimant ne se ressent pas
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
						}
					} else {
						// cas ou l'effet d'aimant n'est pas active
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				} else if (!segments.isEmpty()) {
					// cas de segments superposes
					if (selectablePaintables.length >= 2) {
						return Image.getImage("move_cursor.png", "interstitial_pressure_range_points_layered_cursor.png");
					} else {
						return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
					}
				} else {
					// cas sur le vide avec ou sans effet d'aimant
					if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
							&& !MainFrame.getMainFrame().isAltDown()) {
						boolean[] isPointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint()
								.getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
						// Index 0 says the cursor is near a horizontal grid line and index 1 near
						// a vertical one; both together show the intersection cursor.
						if (isPointNearTheGrid[0]) {
							// curseur "sur la grille"
							if (isPointNearTheGrid[1]) {
								return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						} else {
							// curseur "sur une ligne verticale"
							if (isPointNearTheGrid[1]) {
								return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png");
							}
						}
					} else {
						return Image.getImage("draw_cursor.png");
					}
				}
			} else {
				// cas de plusieurs points superposes
				if (selectablePaintables.length >= 2) {
					return Image.getImage("move_cursor.png", "interstitial_pressure_range_points_layered_cursor.png");
				} else {
					return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
				}
			}
		}

	}

	/**
	 * @return l'image pour l'outil 'dessin de diagrammes' ('draw_interstitial_pressure_range_icon.png')
	 * @see evrilio.talren.gui.tool.Tool#getIcon()
	 */
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_interstitial_pressure_range_icon.png");
	}

	/**
	 * Retourne le tip correspondant (comprehensible par Resource)
	 * 
	 * @see evrilio.talren.gui.tool.Tool#getTooltip()
	 */
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_intervalle_diagramme_tip");
	}

	/**
	 * @see evrilio.talren.gui.tool.Tool#equals(evrilio.talren.gui.tool.Tool)
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any two instances of this tool count as equal; the class holds no setting that would
		// tell them apart.
		return anotherTool instanceof InterstitialPressureRangeDrawingTool;
	}

	/**
	 * On ne fait rien
	 * 
	 * @see evrilio.talren.gui.tool.Tool#load()
	 */
	@Override
	public void load() {
	}

	/**
	 * On ne fait rien.
	 * 
	 * @see evrilio.talren.gui.tool.Tool#unload()
	 */
	@Override
	public void unload() {
	}

	/**
	 * Non implemente
	 * 
	 * @see evrilio.talren.gui.tool.Tool#getHelpString()
	 */
	@Override
	public String getHelpString() {
		return "";
	}

	/**
	 * @return le diagramme de pression interstitielles selectionnee
	 */
	private InterstitialPressureProfile getCurrentInterstitialPressureProfile() {
		// Casts the property panel without an instanceof check, so every caller that reaches this
		// needs an InterstitialPressureProfilePropertyPanel showing; any other panel type makes
		// the cast throw ClassCastException before the null and isEnabled checks in the callers
		// run.
		return ((InterstitialPressureProfilePropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
				.getSelectedInterstitialPressureProfile();
	}
}
