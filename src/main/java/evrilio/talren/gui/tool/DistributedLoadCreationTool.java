/*
 * Lets the user draw distributed loads on the project drawing with the mouse. A drag resolves a
 * start and an end location, previews the load while the mouse moves, and adds the load on release
 * through an undoable edit. A double-click on a lone segment creates a load spanning it. Ctrl-drag
 * pans the view, the wheel zooms, and Delete or Backspace removes the selected load. Every
 * location goes through the same resolution: a single point under the mouse wins, else a single
 * segment (grid snap along it, then projection onto it), else plain grid snapping unless Alt is
 * held.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.DistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.DistributedLoadDeletionEdit;

/**
 * Tool working on RealDistributedLoad selections. Its only state is the three drag fields below,
 * shared by the drag, drop, wheel, paint and cursor methods.
 */
public class DistributedLoadCreationTool implements Tool<RealDistributedLoad>
{
	/**
	 * Real-coordinate start of the load being drawn. It is resolved once, on the first drag event
	 * of a creation gesture. Non-null means a creation drag is in progress, which paint and
	 * processMouseWheelMoved check, and it is cleared on drop.
	 */
	private Point2D startDragPoint;
	/**
	 * Latest resolved end location of the load being drawn. It is rewritten on every drag and
	 * wheel event during creation and cleared on drop.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Component (pixel) position of the previous pan event. Non-null means a pan is in progress,
	 * and it stays set until drop even if Ctrl is released meanwhile.
	 */
	private Point lastDragPoint;

	public DistributedLoadCreationTool()
	{
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}

	//== Implémentation de l'interface ================================================================= OUTIL POUR LE GRAPHIQUE ==
	public void processMouseClicked(ToolContext<RealDistributedLoad> toolContext)
	{ //nada
	}

	/**
	 * Acts only when nothing is selected and exactly one segment's selection bounds contain the
	 * click. The new load then runs from that segment's point1 to its point2. Zero or several
	 * segments under the click do nothing, so an ambiguous click creates no load.
	 */
	public void processMouseDoubleClicked(ToolContext<RealDistributedLoad> toolContext)
	{
		// We want to handle only when no object is selected
		if (toolContext.getSelectedPaintable() != null)
			return;

		// Test if the user clicked on a segment
		Point2D location = toolContext.getPoint().getRealPoint();
		List2<Segment> segments = new SmartList();
		for (Segment segment : ProjectUtils.getProject().getSegments())
			if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
				segments.add(segment);

		// Must have exactly one segment clicked or no action on double click
		if (segments.size() == 1)
		{
			// Find start point and end point
			DistributedLoadParameters parameters = new DistributedLoadParameters(segments.getFirst().getPoint1(),
					segments.getFirst().getPoint2());

			// Create the distributed load with the following parameters
			RealDistributedLoad newDistributedLoad = new RealDistributedLoad(ProjectUtils.getProject(),
					DistributedLoadUtils.generateNextDistributedLoadName());
			newDistributedLoad.setPoint1(ToolUtils.getFormattedPoint(parameters.getPoint1()));
			newDistributedLoad.setPoint1XEntered(true);
			newDistributedLoad.setPoint1YEntered(true);

			newDistributedLoad.setPoint2(ToolUtils.getFormattedPoint(parameters.getPoint2()));
			newDistributedLoad.setPoint2XEntered(true);
			newDistributedLoad.setPoint2YEntered(true);

			// The angle comes from DistributedLoadParameters. Both intensities get the same value,
			// so the new load starts uniform at whatever
			// DistributedLoadUtils.getMaximumAbsoluteDistributedQ returns.
			newDistributedLoad.setAngle(parameters.getAngle());
			double maximumAbsoluteDistributedQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
			newDistributedLoad.setQ1(maximumAbsoluteDistributedQ);
			newDistributedLoad.setQ2(maximumAbsoluteDistributedQ);

			// The load is added through a DistributedLoadAdditionEdit passed to the undo manager
			// rather than inserted directly, so the creation can be undone. This happens before
			// selecting, so the selected paintable is already part of the project.
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DistributedLoadAdditionEdit(newDistributedLoad).doo());
			// We need to select the paintable
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newDistributedLoad);
			// processSelection is called directly with a context whose selected paintable is the
			// new load, so the load node and its property panel appear as if the user had clicked
			// it.
			processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED)
					.setSelectedPaintable(newDistributedLoad).buildForProcessSelection());
			// Refreshes every view once the addition and the selection are both done.
			MainFrame.getMainFrame().updateAll();
		}
	}

	public void processMouseRightClicked(ToolContext<RealDistributedLoad> toolContext)
	{
		//Ne fais rien
	}

	/**
	 * Two modes share this handler. Panning runs when no creation has started and either a pan is
	 * already underway or Ctrl is down. Creation runs otherwise. Once a pan has begun, releasing
	 * Ctrl does not switch to creation, and once startDragPoint is set, pressing Ctrl does not
	 * switch to panning.
	 */
	public synchronized void processMouseDragged(ToolContext<RealDistributedLoad> toolContext)
	{
		// If ctrl is pressed, go through this indefinitely.

		if (((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || lastDragPoint != null)
				&& startDragPoint == null)
		{ //Deplacement de la vue.
			//On initialise le prochain MouseDragged au point courant pour deplacer par rapport à ce point. 
			if (lastDragPoint == null)
			{
				// On the first pan event the reference is seeded from the press position, so the
				// first translation covers all movement since the button went down.
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			// The pixel delta since the last event is divided by the zoom factor to get real
			// units. For example, moving 40 pixels right at zoom 20 translates the view by 2 units
			// along x.
			MainFrame
					.getMainFrame()
					.getGraphicalPanel()
					.translate(
							(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
									/ toolContext.getPaintInfo().getZoomFactor(),
							(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
									/ toolContext.getPaintInfo().getZoomFactor());
			// Storing the current position makes each following translation incremental rather
			// than cumulative from the press.
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			return;
		}

		//Si ctrl n'est pas pressé, on est en train de faire un objet
		if (startDragPoint == null)
		{
			Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();
			List2<evrilio.talren.business.Point> points = new SmartList();

			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(initialLocation))
					points.add(point);

			// Exactly one point under the mouse: its exact location is used and no grid snapping
			// applies.
			if (points.size() == 1)
			{
				initialLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
			}
			else if (points.isEmpty())
			{
				// No point under the mouse: segments are tested next.
				List2<Segment> segments = new SmartList();
				for (Segment segment : ProjectUtils.getProject().getSegments())
				{
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(initialLocation))
						segments.add(segment);
				}

				// If only one segment is selected, we will snap the mouse to it
				if (segments.size() == 1)
				{
					// With exactly one segment, the location is first grid-snapped along the
					// segment (unless snapping is off or Alt is held). It is then projected with
					// getNearestPointOf, so the start lies on the segment even when no snapping
					// happened.
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						initialLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), initialLocation,
								segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

					initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
				}
				else
				{
					// Zero or several segments: only plain grid snapping, again skipped when Alt
					// is held.
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation,
								toolContext.getPaintInfo().getZoomFactor());
				}
			}
			else
			{
				// Several overlapping points: none is chosen, and the location falls back to plain
				// grid snapping.
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation,
							toolContext.getPaintInfo().getZoomFactor());
			}

			// Begin drag
			startDragPoint = initialLocation;
		}

		// The end is re-resolved on every drag event from the current mouse position, using the
		// same rules as the start.
		Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
		List2<evrilio.talren.business.Point> points = new SmartList();

		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
				points.add(point);

		if (points.size() == 1)
		{
			currentLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
		}
		else if (points.isEmpty())
		{
			List2<Segment> segments = new SmartList();
			for (Segment segment : ProjectUtils.getProject().getSegments())
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
					segments.add(segment);

			// If only one segment is selected, we will snap the mouse to it
			if (segments.size() == 1)
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation,
							segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

				currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
			}
			else
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
							toolContext.getPaintInfo().getZoomFactor());
			}
		}
		else
		{
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
						toolContext.getPaintInfo().getZoomFactor());
		}

		// Update end drag
		endDragPoint = currentLocation;
	}

	/**
	 * A drop that ends a pan only clears the pan state. Otherwise the final end is resolved again
	 * from the release position, rather than taken from endDragPoint, with the same point, segment
	 * and grid rules.
	 */
	public void processMouseDropped(ToolContext<RealDistributedLoad> toolContext)
	{
		if (lastDragPoint != null)
		{ //Dans ce cas, on et en train de deplacer la vue
			lastDragPoint = null;
			return;
		}

		// The start is read before the drag fields are cleared. Clearing them first means paint
		// stops drawing the preview even when this method returns early below.
		Point2D initialLocation = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;

		Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
		List2<evrilio.talren.business.Point> points = new SmartList();

		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation))
				points.add(point);

		if (points.size() == 1)
		{
			finalLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
		}
		else if (points.isEmpty())
		{
			List2<Segment> segments = new SmartList();
			for (Segment segment : ProjectUtils.getProject().getSegments())
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation))
					segments.add(segment);

			// If only one segment is selected, we will snap the mouse to it
			if (segments.size() == 1)
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocation,
							segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

				finalLocation = segments.getFirst().getNearestPointOf(finalLocation);
			}
			else
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
							toolContext.getPaintInfo().getZoomFactor());
			}
		}
		else
		{
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
						toolContext.getPaintInfo().getZoomFactor());
		}

		// Do not add a load if initial = final
		if (finalLocation.distance(initialLocation) < 0.001)
			return;

		// Find start point and end point
		DistributedLoadParameters parameters = new DistributedLoadParameters(initialLocation, finalLocation);

		// Add the distributed load with the following parameters
		RealDistributedLoad newDistributedLoad = new RealDistributedLoad(ProjectUtils.getProject(),
				DistributedLoadUtils.generateNextDistributedLoadName());
		// Reaching here means the two ends are at least 0.001 real units apart. For example, a
		// press and release that both resolve to the same grid node return above without creating
		// anything. Ends and angle come from DistributedLoadParameters rather than directly from
		// the drag order.
		newDistributedLoad.setPoint1(ToolUtils.getFormattedPoint(parameters.getPoint1()));
		newDistributedLoad.setPoint1XEntered(true);
		newDistributedLoad.setPoint1YEntered(true);

		newDistributedLoad.setPoint2(ToolUtils.getFormattedPoint(parameters.getPoint2()));
		newDistributedLoad.setPoint2XEntered(true);
		newDistributedLoad.setPoint2YEntered(true);

		newDistributedLoad.setAngle(parameters.getAngle());
		double maximumAbsoluteDistributedQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
		newDistributedLoad.setQ1(maximumAbsoluteDistributedQ);
		newDistributedLoad.setQ2(maximumAbsoluteDistributedQ);

		// Same undoable addition as the double-click path, followed by selection and a full
		// refresh.
		MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadAdditionEdit(newDistributedLoad).doo());
		// We need to select the paintable
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newDistributedLoad);
		processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED)
				.setSelectedPaintable(newDistributedLoad).buildForProcessSelection());
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * A negative rotation zooms in by 1.1 raised to the number of notches, centred on the mouse.
	 * For example, rotation -2 gives a factor of 1.21. A positive rotation zooms out by the
	 * inverse, centred on the panel: rotation 1 gives about 0.909.
	 */
	public void processMouseWheelMoved(ToolContext<RealDistributedLoad> toolContext)
	{
		if (toolContext.getWheelRotation() < 0)
		{
			MainFrame.getMainFrame().getGraphicalPanel()
					.scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		else
		{
			// The centre uses integer halves, so an 800x600 zone zooms about (400, 300).
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame()
					.getGraphicalPanel()
					.scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
							new Point(panelDimension.width / 2, panelDimension.height / 2));
		}

		// After zooming, the same pixel maps to a different real location and the selection bounds
		// change. The end is therefore re-resolved from the wheel event's position, so the preview
		// stays under the cursor.
		if (startDragPoint != null)
		{

			Point2D currentLocation = toolContext.getPoint().getRealPoint();
			List2<evrilio.talren.business.Point> points = new SmartList();

			for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
					points.add(point);

			if (points.size() == 1)
			{
				currentLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
			}
			else if (points.isEmpty())
			{
				List2<Segment> segments = new SmartList();
				for (Segment segment : ProjectUtils.getProject().getSegments())
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
						segments.add(segment);

				// If only one segment is selected, we will snap the mouse to it
				if (segments.size() == 1)
				{
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
								currentLocation, segments.getFirst(),
								toolContext.getPaintInfo().getZoomFactor());

					currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
				}
				else
				{
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
								toolContext.getPaintInfo().getZoomFactor());
				}
			}
			else
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
							toolContext.getPaintInfo().getZoomFactor());
			}

			// Update end drag
			endDragPoint = currentLocation;
		}
	}

	/**
	 * Returns false until the main frame exists. Otherwise it deletes the selected load only on a
	 * key press of Delete or Backspace with no modifier held. Returning true tells the caller the
	 * key was handled.
	 */
	public boolean processKeyEvent(ToolContext<RealDistributedLoad> toolContext)
	{
		if (!MainFrame.isMainFrameInitialized())
			return false;

		// Requiring getModifiers() to be 0 excludes combinations such as Ctrl+Delete or
		// Shift+Backspace.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE
				|| toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
				&& toolContext.getKeyEvent().getModifiers() == 0)
		{
			if (toolContext.getSelectedPaintable() != null)
			{
				MainFrame.getMainFrame().getUndoManager()
						.addEdit(new DistributedLoadDeletionEdit(toolContext.getSelectedPaintable()).doo());
				MainFrame.getMainFrame().updateAll();
				// The event is consumed so other listeners do not act on the same key press as
				// well.
				toolContext.getKeyEvent().consume();
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the load node in the staging panel and replaces the property panel with a
	 * LoadPropertyPanel for the selected paintable, wrapped in an
	 * UnconditionalPropertyPanelChangeAction.
	 */
	public void processSelection(ToolContext<RealDistributedLoad> toolContext)
	{
		MainFrame.getMainFrame().getStagingPanel().selectLoadNode(true);
		MainFrame.getMainFrame().setPropertyPanel(
				new UnconditionalPropertyPanelChangeAction(
						new LoadPropertyPanel(toolContext.getSelectedPaintable())));
	}

	/**
	 * Get the selectable paintables.
	 * 
	 * @param toolContext tool context
	 * @return selectable paintables
	 */
	public RealDistributedLoad[] getSelectablePaintables(ToolContext<RealDistributedLoad> toolContext)
	{
		// A previously selected load that is still under the mouse is returned alone. Clicking
		// inside it therefore keeps it selected rather than switching to another load overlapping
		// the same spot.
		if (toolContext.getPreviouslySelectedPaintable() != null
				&& toolContext.getPreviouslySelectedPaintable()
						.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			return new RealDistributedLoad[] { toolContext.getPreviouslySelectedPaintable() };

		// Otherwise every distributed load whose selection bounds contain the point is returned,
		// in project order. The array is empty when none do.
		List2<RealDistributedLoad> distributedLoads = new SmartList();
		for (RealDistributedLoad distributedLoad : ProjectUtils.getProject().getLoads(RealDistributedLoad.class))
		{
			if (distributedLoad.getSelectionBounds(toolContext.getPaintInfo())
					.contains(toolContext.getPoint().getRealPoint()))
				distributedLoads.add(distributedLoad);
		}
		return distributedLoads.toArray(new RealDistributedLoad[distributedLoads.size()]);
	}

	/**
	 * Returns true only for RealDistributedLoad instances.
	 */
	public boolean shouldRemainSelected(Paintable paintable)
	{
		if (paintable instanceof RealDistributedLoad)
			return true;

		return false;
	}

	/**
	 * With Ctrl down, a drag pans the view, so the selection is left alone at drag start. It
	 * returns true when Ctrl is up or the main frame is not yet initialized.
	 */
	public boolean shouldUpdateSelectionWhenStartingDrag()
	{
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
			return false;

		return true;
	}

	/**
	 * First marks the mouse position, then draws the preview of the load only while a creation
	 * drag is in progress.
	 */
	public void paint(ToolContext<RealDistributedLoad> toolContext)
	{
		Point componentPoint = toolContext.getPaintInfo().getMousePosition();
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		Point2D mouseRealPosition = null;
		if (componentPoint != null)
		{ // Dessine une position de point si la souris est dans la zone graphique.
			// Converts the mouse pixel to real coordinates. The real Y is negated here and in all
			// geometry below to match the drawing space the graphics uses.
			mouseRealPosition = Renderer.getRealCoordinates(componentPoint,
					toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width,
					panelDimensions.height);
			// The marker is drawn only when 0.001 real units span more than 2 pixels, that is,
			// above zoom 2000. It is a faint red disc 0.00238 real units across, centred on the
			// mouse.
			if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2)
			{
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				toolContext.getGraphics2D()
						.fill(new Ellipse2D.Double(mouseRealPosition.getX() - 0.001 * 1.19,
								-mouseRealPosition.getY() - 0.001 * 1.19, 0.001 * 2.38, 0.001 * 2.38));

			}
		}

		// Both drag points are set together in processMouseDragged and cleared together on drop,
		// so endDragPoint is set whenever this check passes.
		if (startDragPoint == null)
			return;

		double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
		// Paint the tail line of the distributed load being drawn
		toolContext.getGraphics2D().setStroke(
				new AdaptiveStroke(0.8F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
						10F, new float[] { 6F, 6F }, 0F, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);

		DistributedLoadParameters parameters = new DistributedLoadParameters(startDragPoint, endDragPoint);

		// Head points are the load's two ends as given by DistributedLoadParameters, with Y
		// negated.
		Point2D leftHeadPoint = new Point2D.Double(parameters.getPoint1().getX(), -parameters.getPoint1().getY());
		Point2D rightHeadPoint = new Point2D.Double(parameters.getPoint2().getX(), -parameters.getPoint2().getY());
		// Each tail is offset from its head by the project's distributed load pixel length divided
		// by the zoom factor, so it keeps a constant on-screen length. The direction comes from
		// the angle in degrees. For example, length 40 at zoom 20 gives 2 real units, and at 90
		// degrees the tail sits 2 units above the head in real coordinates.
		Point2D leftTailPoint = new Point2D.Double(parameters.getPoint1().getX()
				+ ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor
				* Math.cos(parameters.getAngle() * Math.PI / 180),
				-parameters.getPoint1().getY()
						- ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor
						* Math.sin(parameters.getAngle() * Math.PI / 180));
		Point2D rightTailPoint = new Point2D.Double(parameters.getPoint2().getX()
				+ ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor
				* Math.cos(parameters.getAngle() * Math.PI / 180),
				-parameters.getPoint2().getY()
						- ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor
						* Math.sin(parameters.getAngle() * Math.PI / 180));

		// The dashed gray line through both tail points.
		toolContext.getGraphics2D().draw(new Line2D.Double(leftTailPoint, rightTailPoint));
		// The number of legs comes from DistributedLoadUtils.getLegCount, given both head points
		// and the paint info.
		int legCount = DistributedLoadUtils.getLegCount(leftHeadPoint.getX(), leftHeadPoint.getY(),
				rightHeadPoint.getX(), rightHeadPoint.getY(), toolContext.getPaintInfo());
		double ifactor, inverseIfactor;
		for (int i = 0; i < legCount; ++i)
		{
			// Leg i sits at fraction i/7 from the left end toward the right. i=0 is at the left
			// end, i=3 at three sevenths of the way, and i=7 at the right end. Tools.getBarycenter
			// receives weight 1 - i/7 on the left point and i/7 on the right, for both heads and
			// tails.
			ifactor = i / 7.0;
			inverseIfactor = 1.0 - ifactor;
			toolContext.getGraphics2D().draw(
					new Line2D.Double(Tools.getBarycenter(leftHeadPoint, inverseIfactor, rightHeadPoint, ifactor), Tools
							.getBarycenter(leftTailPoint, inverseIfactor, rightTailPoint, ifactor)));
		}
		// The length label is drawn only while the mouse is over the paint zone.
		if (mouseRealPosition != null)
		{
			// The current font is saved and restored afterwards, so the italic style does not
			// affect later painting.
			Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			// Shows the distance between start and end, formatted by
			// GUIFactory.DECIMAL_FORMATTER_00 and followed by the project's length unit.
			String info = "L="
					+ GUIFactory.DECIMAL_FORMATTER_00.format(startDragPoint.distance(endDragPoint))
					+ ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			// The label is offset by 20/zoom real units on both axes, about 20 pixels away from
			// the cursor, whatever the zoom.
			toolContext.getGraphics2D().fill(
					new AdaptiveFontShape(info, mouseRealPosition.getX() + 20.0
							/ toolContext.getPaintInfo().getZoomFactor(), -mouseRealPosition.getY() + 20.0
							/ toolContext.getPaintInfo().getZoomFactor(), 8.0, AnchorLocation.TOP_LEFT_CENTERED,
							toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setFont(tempFont);
		}
	}

	/**
	 * The cursor is built from layered images that preview what a press at this spot would resolve
	 * to. The pan cursor shows under the same condition that processMouseDragged uses for panning.
	 * Otherwise the base draw cursor gets one overlay per case: one point, several points, one
	 * segment with grid hints, several segments, or grid proximity.
	 */
	public BufferedImage getCursorImage(ToolContext<RealDistributedLoad> toolContext)
	{
		if ((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
				&& startDragPoint == null)
		{
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}

		List2<evrilio.talren.business.Point> points = new SmartList();
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
		{
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				points.add(point);
		}
		// One point under the mouse matches the drag rule that uses the point's exact location.
		if (points.size() == 1)
			return Image.getImage("draw_cursor.png", "point_layered_cursor.png");

		if (points.isEmpty())
		{
			List2<Segment> segments = new SmartList();
			for (Segment segment : ProjectUtils.getProject().getSegments())
			{
				if (segment.getSelectionBounds(toolContext.getPaintInfo())
						.contains(toolContext.getPoint().getRealPoint()))
					segments.add(segment);
			}

			if (segments.size() == 1)
			{
				Segment segment = segments.getFirst();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				{
					// The segment is horizontal when both ends' Y values agree within 0.001.
					if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(),
							0.001))
					{
						// This segment is horizontal, if we are near a vertical grid, we must display the mix
						// between horizontal grid and segment cursor
						double gridSize = ProjectUtils.getProject().getGridSize();
						// The segment lies on a horizontal grid line when its Y modulo the grid
						// size is within 0.001 of 0 or of the grid size. Math.abs covers negative
						// Y. For example, with grid 0.5, Y = 1.0 gives 0, and Y = -0.9999 gives
						// 0.4999, which is above 0.499.
						if (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001
								|| Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)
						{
							// Only snappable points on vertical grid lines are kept. Being near
							// one means a grid crossing, shown as the full grid overlay. Otherwise
							// the horizontal grid overlay shows, since the whole segment sits on a
							// horizontal grid line.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
									new Selector<SnappablePoint>()
									{
										public boolean shouldSelect(SnappablePoint t)
										{
											return t.isOnVerticalGrid();
										}
									});
							for (SnappablePoint snappablePoint : snappablePoints)
							{
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext
										.getPaintInfo().getZoomFactor()))
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
											"grid_layered_cursor.png");
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
									"horizontal_grid_layered_cursor.png");
						}
					}
					// Vertical counterpart of the check above. A segment that is neither on a grid
					// line nor axis-aligned falls through to the general case below.
					if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(),
							0.001))
					{
						// This segment is vertical, if we are near a horizontal grid, we must display the mix
						// between vertical grid and segment cursor
						double gridSize = ProjectUtils.getProject().getGridSize();
						if (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001
								|| Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)
						{
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
									new Selector<SnappablePoint>()
									{
										public boolean shouldSelect(SnappablePoint t)
										{
											return t.isOnHorizontalGrid();
										}
									});
							for (SnappablePoint snappablePoint : snappablePoints)
							{
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext
										.getPaintInfo().getZoomFactor()))
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
											"grid_layered_cursor.png");
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						}
					}

					// General case: collect the segment's snappable points that are near the mouse
					// at the current zoom.
					SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
					List2<SnappablePoint> nearSnappablePoints = new SmartList();
					for (SnappablePoint snappablePoint : snappablePoints)
					{
						if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
								.getZoomFactor()))
							nearSnappablePoints.add(snappablePoint);
					}

					// With no near snappable point, only the segment overlay shows.
					if (nearSnappablePoints.isEmpty())
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					else if (nearSnappablePoints.size() == 1)
					{
						if (nearSnappablePoints.getFirst().isOnHorizontalGrid())
						{
							if (nearSnappablePoints.getFirst().isOnVerticalGrid())
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
									"horizontal_grid_layered_cursor.png");
						}
						else
						{
							if (nearSnappablePoints.getFirst().isOnVerticalGrid())
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"vertical_grid_layered_cursor.png");
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						}
					}
					else
					{
						// With several near points, a linear scan keeps the closest one. The
						// strict comparison means ties keep the earlier point.
						double distance = nearSnappablePoints.getFirst().distance(
								toolContext.getPoint().getRealPoint());
						SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();

						for (int i = 1; i < nearSnappablePoints.size(); ++i)
						{
							double currentDistance = nearSnappablePoints.get(i).distance(
									toolContext.getPoint().getRealPoint());
							if (currentDistance < distance)
							{
								distance = currentDistance;
								nearestSnappablePoint = nearSnappablePoints.get(i);
							}
						}

						// The overlay combines the chosen point's horizontal and vertical grid
						// flags: both give the grid overlay, one gives that direction's overlay,
						// none gives just the segment.
						if (nearestSnappablePoint.isOnHorizontalGrid())
						{
							if (nearestSnappablePoint.isOnVerticalGrid())
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
									"horizontal_grid_layered_cursor.png");
						}
						else
						{
							if (nearestSnappablePoint.isOnVerticalGrid())
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"vertical_grid_layered_cursor.png");
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						}
					}
				}
				else
				{
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
				}
			}

			// Several overlapping segments get their own overlay, with no grid hint.
			if (!segments.isEmpty())
				return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");

			// With no point or segment under the mouse, grid proximity decides. isPointNearTheGrid
			// returns two flags: index 0 selects the horizontal overlay, index 1 the vertical one,
			// and both together give the full grid overlay.
			if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown())
			{
				boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext
						.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
				if (pointNearTheGrid[0])
				{
					if (pointNearTheGrid[1])
						return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
					else
						return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
				}
				else
				{
					if (pointNearTheGrid[1])
						return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
					else
						return Image.getImage("draw_cursor.png");
				}
			}
			else
			{
				return Image.getImage("draw_cursor.png");
			}
		}

		// Reached only when two or more points lie under the mouse.
		return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
	}

	public ImageIcon getIcon()
	{
		return Image.getIcon("draw_distributed_load_icon.png");
	}

	public String getTooltip()
	{
		// The tooltip text is looked up by resource key.
		return Resource.getLabel("outil_creation_charge_repartie_tip");
	}

	public String getHelpString()
	{
		return "";
	}

	/**
	 * Any instance of this class counts as equal. The parameter type is Tool<?>, so this is a
	 * separate overload from Object.equals(Object).
	 */
	public boolean equals(Tool<?> anotherTool)
	{
		if (anotherTool instanceof DistributedLoadCreationTool)
			return true;
		return false;
	}

	public void load()
	{
		//Rien à faire
	}

	public void unload()
	{
		//Rien à faire
	}
}
