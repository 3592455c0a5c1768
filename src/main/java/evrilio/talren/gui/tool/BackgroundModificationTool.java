package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.BackgroundDeletionEdit;
import evrilio.talren.gui.undo.BackgroundMoveEdit;
import evrilio.talren.gui.undo.BackgroundScaleEdit;

/**
 * Classe représentant l'outil de modification du fond d'une carte
 */
public class BackgroundModificationTool implements Tool<Background>
{
	/**
	 * La position du curseur en début de déplacement de fond
	 */
	private Point2D startDragPoint;
	/**
	 * La position du curseur en fin de déplacement de fond
	 */
	private Point2D endDragPoint;
	/**
	 * Le dernier point traité lors d'un déplacement
	 */
	private Point lastDragPoint;

	/**
	 * Constructeur d'un objet modifieur de fond
	 */
	public BackgroundModificationTool()
	{
		endDragPoint = null;
		startDragPoint = null;
		lastDragPoint = null;
	}

	/**
	 * Ne fait rien en cas de clic simple de la souris
	 */
	@Override
	public void processMouseClicked(ToolContext<Background> toolContext){}

	/**
	 * Rend possible de changer la position du fond par double clic
	 */
	@Override
	public void processMouseDoubleClicked(ToolContext<Background> toolContext)
	{
		if (toolContext.getSelectedPaintable() == null)
			return;
		CoordinateDialog coordinateDialog = new CoordinateDialog(toolContext.getPoint().getRealPoint().getX(),
																 toolContext.getPoint().getRealPoint().getY());
		if (coordinateDialog.isValidated())
		{
			double xPosition = coordinateDialog.getX_();
			double yPosition = coordinateDialog.getY_();
			// NaN or infinite input is dropped. Otherwise it would leave the background origin
			// unusable.
			if (! Double.isNaN(xPosition) && ! Double.isInfinite(xPosition)
				&& ! Double.isNaN(yPosition) && ! Double.isInfinite(yPosition))
			{
				// The background is shifted by the gap between the typed coordinates and the
				// clicked point. That makes the clicked spot land on the typed coordinates. For
				// example, with origin 10, click at 4 and typed 7, the new origin is 13.
				double newX = ProjectUtils.getProject().getBackground().getOriginX() + xPosition
							  - toolContext.getPoint().getRealPoint().getX();
				double newY = ProjectUtils.getProject().getBackground().getOriginY() + yPosition
							  - toolContext.getPoint().getRealPoint().getY();
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new BackgroundMoveEdit(ProjectUtils.getProject().getBackground(),
												  new Point2D.Double(newX, newY)).doo());
				MainFrame.getMainFrame().updateAll();
			}
		}
	}

	/**
	 * Ne rien faire en cas de clic droit
	 */
	@Override
	public void processMouseRightClicked(ToolContext<Background> toolContext){}

	/**
	 * Déplace la carte, ou trace le vecteur de mesure sur le fond sélectionné
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<Background> toolContext)
	{
		//Si le fond n'est pas sélectionné ou que la touche de contrôle est enfoncée, et qu'aucun vecteur n'est en
		//cours de tracé, on déplace la carte entière ; sinon on trace le vecteur
		if ((toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null)
		{
			// The first drag event pans from where the press happened. Later events pan only by
			// the movement since the previous event, so the translation never accumulates twice.
			if (lastDragPoint == null)
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			// The component-pixel delta is divided by the zoom factor so the map moves exactly
			// under the cursor at any zoom.
			MainFrame.getMainFrame().getGraphicalPanel()
					 .translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
										/ toolContext.getPaintInfo().getZoomFactor(),
								(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) /
										toolContext.getPaintInfo().getZoomFactor());
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			return;
		}
		// The start is fixed on the first vector event. After that only the end follows the
		// cursor.
		if (startDragPoint == null)
			startDragPoint = toolContext.getInitialPoint().getRealPoint();
		endDragPoint = toolContext.getCurrentPoint().getRealPoint();
	}

	/**
	 * Si le fond est sélectionné et que la carte n'a pas été déplacée, affiche une boîte de dialogue de changement d'échelle
	 */
	@Override
	public void processMouseDropped(ToolContext<Background> toolContext)
	{
		// The vector is cleared before the dialog opens, so paint stops drawing it even if the
		// dialog is cancelled.
		endDragPoint = null;
		startDragPoint = null;
		// A null lastDragPoint here means the drag drew a measuring vector rather than panning the
		// map. Only then is the scale dialog offered.
		if (toolContext.getSelectedPaintable() != null && lastDragPoint == null)
		{
			// lastDragPoint is already null in this branch. The assignment only restates that the
			// next pan must start from the initial point.
			lastDragPoint = null;
			ScaleDialog scaleDialog = new ScaleDialog(toolContext.getInitialPoint().getRealPoint()
													  .distance(toolContext.getFinalPoint().getRealPoint()));
			if (scaleDialog.isValidated())
			{
				double value = scaleDialog.getValue();
				if (! Double.isNaN(value) && ! Double.isInfinite(value))
				{
					double xDistance = Math.abs(toolContext.getInitialPoint().getRealPoint().getX() -
														toolContext.getFinalPoint().getRealPoint().getX());
					double yDistance = Math.abs(toolContext.getInitialPoint().getRealPoint().getY() -
														toolContext.getFinalPoint().getRealPoint().getY());
					// Screen distances are divided by the current scale on each axis separately,
					// so a background with unequal x and y scales still gets the true pixel length
					// on the image.
					double xDistanceInPixelsOnImage = xDistance * 1.0 / toolContext.getSelectedPaintable().getXScale();
					double yDistanceInPixelsOnImage = yDistance * 1.0 / toolContext.getSelectedPaintable().getYScale();
					double distanceInPixelsOnImage = Math.sqrt(xDistanceInPixelsOnImage * xDistanceInPixelsOnImage
																	   + yDistanceInPixelsOnImage * yDistanceInPixelsOnImage);
					// Dividing the image-pixel length by the typed real distance gives units per
					// pixel. For example, a stroke 200 pixels long on the image measured as 50
					// gives 50 / 200 = 0.25 per pixel. A zero-length stroke gives no scale and is ignored.
					if (distanceInPixelsOnImage != 0)
					{
						double newScale = 1. / (distanceInPixelsOnImage / value);
						MainFrame.getMainFrame().getUndoManager().addEdit(
								new BackgroundScaleEdit(toolContext.getSelectedPaintable(), newScale).doo());
						MainFrame.getMainFrame().updateAll();
					}
				}
			}
		}
		else
			lastDragPoint = null;
	}

	/**
	 * Zoome ou dézoome la vue
	 */
	@Override
	public void processMouseWheelMoved(ToolContext<Background> toolContext)
	{
		// A negative rotation zooms in around the cursor, by 1.1 per notch. A positive rotation
		// zooms out around the centre of the paint zone.
		if (toolContext.getWheelRotation() < 0)
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, - toolContext.getWheelRotation()),
															   toolContext.getPoint().getComponentPoint());
		else
		{
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
															   new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	/**
	 * Informe l'outil que le Background doit être supprimé
	 */
	@Override
	public boolean processKeyEvent(ToolContext<Background> toolContext)
	{
		if (! MainFrame.isMainFrameInitialized())
			return false;
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE
				 || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0
				&& toolContext.getSelectedPaintable() != null)
		{
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new BackgroundDeletionEdit(toolContext.getSelectedPaintable()).doo());
			MainFrame.getMainFrame().updateAll();
			// The event is consumed so no other listener acts on the same key press.
			toolContext.getKeyEvent().consume();
			return true;
		}
		return false;
	}

	/**
	 * Ne fait rien lors de la sélection
	 */
	@Override
	public void processSelection(ToolContext<Background> toolContext){}

	/**
	 * Renvoie le fond du projet comme étant le Paintable sélectionnable s'il se trouve sous le curseur ;
	 * si le Paintable précédemment sélectionné se trouve sous le curseur, renvoie ce Paintable
	 */
	@Override
	public Background[] getSelectablePaintables(ToolContext<Background> toolContext)
	{
		// The previous selection wins while the cursor stays over it, which keeps the selection
		// stable.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable()
							  .getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint()
																									  .getRealPoint()))
			return new Background[]{toolContext.getPreviouslySelectedPaintable()};
		//Si le fond n'est pas nul et que les coordonnées se trouvent dessus, alors il est sélectionnable
		if (ProjectUtils.getProject().getBackground() == null)
			return new Background[0];
		if (ProjectUtils.getProject().getBackground().getSelectionBounds(toolContext.getPaintInfo())
						.contains(toolContext.getPoint().getRealPoint()))
			return new Background[]{ProjectUtils.getProject().getBackground()};
		return new Background[0];
	}

	/**
	 * @return true si paintable est une instance de Background
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable)
	{
		return paintable instanceof Background;
	}

	/**
	 * @return false si la touche de déplacement d'écran est enfoncée, true sinon
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag()
	{
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
			return false;
		return true;
	}

	/**
	 * Affiche le vecteur tracé sur le fond
	 */
	@Override
	public void paint(ToolContext<Background> toolContext)
	{
		if (startDragPoint == null)
			return;
		// Y is negated, matching the inverted vertical axis of the drawing space.
		Line2D line2D = new Line2D.Double(startDragPoint.getX(), - startDragPoint.getY(),
										  endDragPoint.getX(), - endDragPoint.getY());
		// A thick yellow line is drawn under a thinner red one, so the vector stays visible on
		// both dark and light backgrounds.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(3f, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.YELLOW);
		toolContext.getGraphics2D().draw(line2D);
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(1.5f, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.RED);
		toolContext.getGraphics2D().draw(line2D);
	}

	/**
	 * @return l'image du curseur
	 */
	@Override
	public BufferedImage getCursorImage(ToolContext<Background> toolContext)
	{
		// The move cursor is shown while panning, or while Ctrl announces panning, but not while a
		// vector is being drawn.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
		{
			if (startDragPoint == null)
				return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		if (getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables()).length == 1)
			return Image.getImage("crosshair_cursor.png", "background_layered_cursor.png");
		return Image.getImage("crosshair_cursor.png");
	}

	/**
	 * @return l'icône
	 */
	@Override
	public ImageIcon getIcon()
	{
		return Image.getIcon(new String[]{"background_icon.png"});
	}

	/**
	 * @return le message d'aide
	 */
	@Override
	public String getTooltip()
	{
		return Resource.getLabel("outil_modification_fond_plan_tip");
	}

	/**
	 * @return true si le tool qu'on lui passe est une instance de BackgroundModificationTool
	 */
	@Override
	public boolean equals(Tool<?> anotherTool)
	{
		return anotherTool instanceof BackgroundModificationTool;
	}

	/**
	 * Ne fait rien lors du chargement
	 */
	@Override
	public void load(){}

	/**
	 * Once set, this flag is never reset, so unload deselects the background only the first time.
	 */
	private boolean alreadyUnloaded = false;

	/**
	 * désélectionne le Background si il était sélectionné
	 */
	@Override
	public void unload()
	{
		// Only the project background is deselected. Any other selection is left as it is.
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == ProjectUtils.getProject().getBackground()
			&& ! alreadyUnloaded)
		{
			alreadyUnloaded = true;
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
	}

	@Override
	public String getHelpString()
	{
		return Resource.getLabel("aide_outil_fond_plan");
	}
}
