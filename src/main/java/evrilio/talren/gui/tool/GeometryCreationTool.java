/*
 * Turns mouse and keyboard input on the graphical panel into project geometry: clicks place or
 * reuse points and chain them with segments, double-clicks split a selected segment, and drags
 * draw a segment between two snapped ends. Every location first passes through a fresh
 * MagnetizationAnalyzer loaded with all project points and segments, and every change goes through
 * the main frame's undo manager as an edit that has already been applied with doo(). The fields
 * carry state between events: lastSelectedPoint and veryLastSelectedPoint form the chain of recent
 * points, and processSelection rewrites them. startDragPoint and endDragPoint hold a drawing drag,
 * lastDragPoint a Ctrl-pan, and paint and getCursorImage read both for feedback.
 */
package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.PointAdditionEdit;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.PointOnSegmentAdditionEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class GeometryCreationTool implements Tool<ElementaryPaintable>
{
	/** Point de départ du glisser */
	private Point2D startDragPoint;
	
	/** Point d'arrivée du glisser */
	private Point2D endDragPoint = null;
	
	/** Dernier point de départ du déplacement à la souris, en coordonnées exprimées par rapport à la zone de travail. */
	private java.awt.Point lastDragPoint;
	
	/** Très dernier point cliqué. */
	private Point veryLastSelectedPoint;
	
	/** Dernier point cliqué. */
	private Point lastSelectedPoint;

	/**
	 * Everything starts empty, so the first click only places or selects a point and links
	 * nothing.
	 */
	public GeometryCreationTool() {
		startDragPoint = null;
		lastDragPoint = null;
		veryLastSelectedPoint = null;
		lastSelectedPoint = null;
	}
	
	//***** Gestion des événements souris *****//

	@Override
	public void processMouseClicked(final ToolContext<ElementaryPaintable> toolContext) {
		// Raw cursor position in real coordinates. It is replaced by the snapped position before
		// any point is matched or created.
		Point2D location = toolContext.getPoint().getRealPoint();
		// The chained point may have been deleted since it was recorded, for example by an undo.
		// Linking to it would bring a removed point back into segments, so it is dropped.
		if(!ProjectUtils.getProject().getPoints().contains2(lastSelectedPoint)) {
			lastSelectedPoint = null;
		}
		// With no previous point, a click only places a lone point. It does so only when no
		// current point exists and no segment is selected; otherwise the click falls through and
		// changes nothing.
		if(lastSelectedPoint == null) {
			if(veryLastSelectedPoint == null && ! (toolContext.getSelectedPaintable() instanceof Segment)) {
				MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
						toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(), false);
				magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
				magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
				if(toolContext.getSelectedPaintable() != null) {
					magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
				}
				MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(
						toolContext.getPoint().getRealPoint());
				location = magnetizationResult.getComputedPoint();
				boolean found = false;
				// A point that matches the snapped location with equals is selected instead of
				// stacking a duplicate on top of it.
				for(Point point1 : ProjectUtils.getProject().getPoints()) {
					if(point1.equals(location)) {
						MainFrame.getMainFrame().getGraphicalPanel().
						setSelectedPaintable(point1);
						MainFrame.getMainFrame().updateAll();
						veryLastSelectedPoint = point1;
						found = true;
						break;
					}
				}
				if(!found) {
					// New points take the number from PointUtils.getNextValidNumber(0), and their
					// location is passed through ToolUtils.getFormattedPoint first.
					Point newPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
							ToolUtils.getFormattedPoint(location));
					// doo() applies the edit and returns it, so the change is live and recorded as
					// one undoable step.
					MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(newPoint).doo());
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
					MainFrame.getMainFrame().updateAll();
					veryLastSelectedPoint = newPoint;
				}
				return;
			}
		} else {
			// A previous point exists but no current one. The cursor is snapped with
			// lastSelectedPoint as the reference and the shift state, then a segment is drawn from
			// lastSelectedPoint to the existing or new point under the cursor.
			if(veryLastSelectedPoint == null) {
				MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
						toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(),
								MainFrame.getMainFrame().isShiftDown());
				magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
				magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
				if(toolContext.getSelectedPaintable() != null) {
					magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
				}
				MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(
						toolContext.getPoint().getRealPoint(), (lastSelectedPoint == null ? null : lastSelectedPoint.getLocation()));
				location = magnetizationResult.getComputedPoint();
				boolean found = false;
				for(Point point1 : ProjectUtils.getProject().getPoints()) {
					if(point1.equals(location)) {
						try {
							// If the link is refused with IllegalGeometryStateException, the
							// warning names the two points of the offending pair. The target point
							// is still selected and becomes current, so the chain continues.
							ToolUtils.smartlyCreateSegmentsBetweenPoints(lastSelectedPoint, point1);
						} catch (IllegalGeometryStateException e) {
							JOptionPane.showMessageDialog(
									MainFrame.getMainFrame(),
									Resource.getLabel("existe_doublon_points", new String[] {"%p1", e.getPair()[0].getName(), "%p2", e.getPair()[1].getName()}),
									Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
						}
						MainFrame.getMainFrame().getGraphicalPanel().
						setSelectedPaintable(point1);
						MainFrame.getMainFrame().updateAll();
						veryLastSelectedPoint = point1;
						found = true;
						break;
					}
				}
				if(!found) {
					Point newPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
							ToolUtils.getFormattedPoint(location));
					// The point addition is recorded before the segments are created, so they are
					// built against a point that already exists in the project.
					MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(newPoint).doo());
					try {
						ToolUtils.smartlyCreateSegmentsBetweenPoints(lastSelectedPoint, newPoint);
					} catch (IllegalGeometryStateException e) {
						JOptionPane.showMessageDialog(
								MainFrame.getMainFrame(),
								Resource.getLabel("existe_doublon_points", new String[] {"%p1", e.getPair()[0].getName(), "%p2", e.getPair()[1].getName()}),
								Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
					}
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
					MainFrame.getMainFrame().updateAll();
					veryLastSelectedPoint = newPoint;
				}
				return;
			} else {
				if(!veryLastSelectedPoint.equals(lastSelectedPoint)) {
					try {
						ToolUtils.smartlyCreateSegmentsBetweenPoints(lastSelectedPoint, veryLastSelectedPoint);
					} catch (IllegalGeometryStateException e) {
						JOptionPane.showMessageDialog(
								MainFrame.getMainFrame(),
								Resource.getLabel("existe_doublon_points", new String[] {"%p1", e.getPair()[0].getName(), "%p2", e.getPair()[1].getName()}),
								Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
					}
				}
				MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
						new GeometryPropertyPanel(veryLastSelectedPoint)));
				MainFrame.getMainFrame().updateAll();
			}
		}
	}
	
	/**
	 * Splits a selected segment at the cursor. Any other selection makes a double-click do
	 * nothing.
	 */
	@Override
	public void processMouseDoubleClicked(final ToolContext<ElementaryPaintable> toolContext) {
		if(! (toolContext.getSelectedPaintable() instanceof Segment)) {
			return;
		}
		Point2D location = toolContext.getPoint().getRealPoint();
		MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
				toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(), false);
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
		if(toolContext.getSelectedPaintable() != null) {
			magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
		}
		MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(location);
		location = magnetizationResult.getComputedPoint();
		// A snap onto an existing point only selects that point and leaves the segment whole.
		for(Point point1 : ProjectUtils.getProject().getPoints()) {
			if(point1.equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(point1);
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}
		Segment oldSegment = (Segment)toolContext.getSelectedPaintable();
		// The new point lies on the segment, at the spot nearest the snapped cursor, so a grid
		// snap beside the segment is projected back onto it.
		Point newPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
				ToolUtils.getFormattedPoint(oldSegment.getNearestPointOf(location)));
		// segment1 runs from the old first end and segment2 from the old second end, both to the
		// new point. PointOnSegmentAdditionEdit receives the old segment, the point and both
		// pieces together so that undo restores the original segment.
		Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0),
				oldSegment.getPoint1(), newPoint);
		Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1),
				oldSegment.getPoint2(), newPoint);
		MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(
				oldSegment, newPoint, segment1, segment2).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
		MainFrame.getMainFrame().updateAll();
		// Only veryLastSelectedPoint is updated, so lastSelectedPoint keeps whatever the selection
		// handling left there.
		veryLastSelectedPoint = newPoint;
	}
	
	@Override
	public void processMouseRightClicked(final ToolContext<ElementaryPaintable> toolContext) {
		// The popup offers project actions with nothing selected, point actions for a Point, and
		// segment actions for anything else.
		JPopupMenu popupMenu = new JPopupMenu();
		if(toolContext.getSelectedPaintable() == null) {
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + 
					ProjectUtils.getProject().getCalculationTitle() + "\""));
			popupMenu.addSeparator();
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...",
					Image.getIcon(new String[] {"modify_grid_icon.png"}),
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							new AdvancedParametersWizard();
						}
					}));
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"),
					Image.getIcon(new String[] {"zoom_init_icon.png"}),
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
						}
					}));
		} else if(toolContext.getSelectedPaintable() instanceof Point) {
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("point") + " " +
					toolContext.getSelectedPaintable().getName()));
			popupMenu.addSeparator();
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("supprimer"),
					Image.getIcon(new String[] {"delete_cross_icon.png"}),
					new ActionListenerWithArguments(new Object[] {toolContext.getSelectedPaintable()}) {
						public void actionPerformed(ActionEvent e) {
							Point point = ((Point)getArgument(0));
							// Deleting a point also deletes its linked segments in the same edit,
							// so no segment is left with a missing end.
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
							MainFrame.getMainFrame().updateAll();
						}
					}));
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"),
					Image.getIcon(new String[] {"zoom_to_selected_paintable_icon.png"}),
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
						}
					}));
		} else {
			popupMenu.add(new ContextualTitleLabel(Resource.getLabel("segment") + " " +
					toolContext.getSelectedPaintable().getName()));
			popupMenu.addSeparator();
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("supprimer"),
					Image.getIcon(new String[] {"delete_cross_icon.png"}),
					new ActionListenerWithArguments(new Object[] {toolContext.getSelectedPaintable()}) {
						public void actionPerformed(ActionEvent e) {
							Segment segment = (Segment) getArgument(0);
							MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());
							MainFrame.getMainFrame().updateAll();
						}
					}));
			popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"),
					Image.getIcon(new String[] {"zoom_to_selected_paintable_icon.png"}),
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
						}
					}));
		}
		// The menu opens at the click in component pixels, not real coordinates.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x,
				toolContext.getPoint().getComponentPoint().y);
	}
	
	@Override
	public synchronized void processMouseDragged(final ToolContext<ElementaryPaintable> toolContext) {
		// This reads as ((no pan yet and Ctrl held) or pan already running) and no drawing drag
		// started. A pan therefore keeps going after Ctrl is released, and Ctrl pressed in the
		// middle of a drawing drag has no effect.
		if((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown() || lastDragPoint != null)
				&& startDragPoint == null) {
			if(lastDragPoint == null) {
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			// The pixel delta is divided by the zoom factor to get real units. At zoom 10, a
			// 50-pixel move translates the view by 5 units.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
					(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			return;
		}
		// Only the first drawing-drag event fixes the start, snapped without the shift constraint.
		// Later events keep that start even if snap targets change under it.
		if(startDragPoint == null) {
			MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
					toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(), false);
			magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
			magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
			if(toolContext.getSelectedPaintable() != null) {
				magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
			}
			Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();
			MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(initialLocation);
			initialLocation = magnetizationResult.getComputedPoint();
			startDragPoint = initialLocation;
		}
		MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
				toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(),
						MainFrame.getMainFrame().isShiftDown());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
		if(toolContext.getSelectedPaintable() != null) {
			magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
		}
		Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
		// The current end is snapped relative to the start with the shift state, the same way the
		// drop handler snaps, so the preview matches the segment that will be created.
		MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(currentLocation,
				startDragPoint);
		currentLocation = magnetizationResult.getComputedPoint();
		endDragPoint = currentLocation;
	}
	
	@Override
	public void processMouseDropped(final ToolContext<ElementaryPaintable> toolContext) {
		// Ending a Ctrl-pan creates no geometry.
		if(lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		int createdPointsTotalCount = 0;
		Point startPoint = null;
		// Start point: with nothing selected, an existing point at the snapped start, or a new
		// one. With a Point selected, that point, even if the snapped start lies elsewhere. With a
		// segment selected, as described below. Each search has no break, so the last matching
		// point in the project wins.
		if(toolContext.getSelectedPaintable() == null) {
			for(Point point : ProjectUtils.getProject().getPoints()) {
				if(point.equals(startDragPoint)) {
					startPoint = point;
				}
			}
			if(startPoint == null) {
				startPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(startDragPoint));
				createdPointsTotalCount++;
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(startPoint).doo());
			}
		} else if(toolContext.getSelectedPaintable() instanceof Point) {
			startPoint = (Point)toolContext.getSelectedPaintable();
		} else {
			for(Point point : ProjectUtils.getProject().getPoints()) {
				if(point.equals(startDragPoint)) {
					startPoint = point;
				}
			}
			// When the drag starts on a segment and no point exists at the snapped start, a new
			// point is placed on that segment at the spot nearest the snapped start. The segment
			// is replaced by two segments joined at that point, in one undoable edit.
			if(startPoint == null) {
			Segment oldSegment = (Segment)toolContext.getSelectedPaintable();
			startPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
					ToolUtils.getFormattedPoint(oldSegment.getNearestPointOf(startDragPoint)));
			createdPointsTotalCount++;
			Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0),
					oldSegment.getPoint1(), startPoint);
			Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1),
					oldSegment.getPoint2(), startPoint);
			MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(
					oldSegment, startPoint, segment1, segment2).doo());
			}
		}
		MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
				toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(),
						MainFrame.getMainFrame().isShiftDown());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
		if(toolContext.getSelectedPaintable() != null) {
			magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
		}
		Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
		// The end snap uses startDragPoint as its reference, so both fields can be cleared only
		// after this call.
		MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(finalLocation,
				startDragPoint);
		finalLocation = magnetizationResult.getComputedPoint();
		endDragPoint = null;
		startDragPoint = null;
		Point endPoint = null;
		// A unique snapped Point is used directly. Any other unique snap is treated as a Segment:
		// a point already at the location is reused, otherwise the segment is split at the spot
		// nearest the location, as on a double-click.
		if(magnetizationResult.isSnappedToAUniquePaintable()) {
			if(magnetizationResult.getClassOfSnappedPaintables().equals(Point.class)) {
				endPoint = (Point)magnetizationResult.getSnappedPaintable();
			} else {
				for(Point point : ProjectUtils.getProject().getPoints()) {
					if(point.equals(finalLocation)) {
						endPoint = point;
					}
				}
				if(endPoint == null) {
					Segment oldSegment = (Segment)magnetizationResult.getSnappedPaintable();
					endPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
							ToolUtils.getFormattedPoint(oldSegment.getNearestPointOf(finalLocation)));
					createdPointsTotalCount++;
					Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0),
							oldSegment.getPoint1(), endPoint);
					Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1),
							oldSegment.getPoint2(), endPoint);
					MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(
							oldSegment, endPoint, segment1, segment2).doo());
				}
			}
		} else {
			// When nothing is snapped uniquely, a point already at the snapped location is reused,
			// otherwise a free point is created there.
			for(Point point : ProjectUtils.getProject().getPoints()) {
				if(point.equals(finalLocation)) {
					endPoint = point;
				}
			}
			if(endPoint == null) {
				endPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(finalLocation));
				createdPointsTotalCount++;
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(endPoint).doo());
			}
		}
		// Releasing on the start point adds no segment. Creation failures show the same
		// duplicate-points warning as clicks.
		if(!startPoint.equals(endPoint)) {
			try {
				ToolUtils.smartlyCreateSegmentsBetweenPoints(startPoint, endPoint);
			} catch (IllegalGeometryStateException e) {
				JOptionPane.showMessageDialog(
						MainFrame.getMainFrame(),
						Resource.getLabel("existe_doublon_points", new String[] {"%p1", e.getPair()[0].getName(), "%p2", e.getPair()[1].getName()}),
						Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
			}
		}
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(endPoint);
		// The end becomes the current point of the chain, so later clicks continue from where the
		// drag ended.
		veryLastSelectedPoint = endPoint;
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseWheelMoved(final ToolContext<ElementaryPaintable> toolContext) {
		// Negative rotation zooms in by 1.1 per notch, centred on the cursor: rotation -2 scales
		// by 1.21. Positive rotation zooms out by 1/1.1 per notch around the panel centre:
		// rotation 1 scales by about 0.909 about (width/2, height/2).
		if(toolContext.getWheelRotation() < 0){ //Zoom avant.
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), 
					toolContext.getPoint().getComponentPoint());
		} else { //Zoom arrière au centre de la vue.
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().
			scale(1.0/Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// During a drawing drag, the real point under the cursor moves when the view scales, so
		// the preview end is re-snapped.
		if(startDragPoint != null) {
			MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
					toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(),
							MainFrame.getMainFrame().isShiftDown());
			magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
			magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
			if(toolContext.getSelectedPaintable() != null) {
				magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
			}
			Point2D currentLocation = toolContext.getPoint().getRealPoint();
			MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(currentLocation,
					startDragPoint);
			currentLocation = magnetizationResult.getComputedPoint();
			endDragPoint = currentLocation;
		}
	}
	
	@Override
	public boolean processKeyEvent(final ToolContext<ElementaryPaintable> toolContext) {
		// Keyboard actions are ignored until the main frame exists, because every branch below
		// calls getMainFrame().
		if(!MainFrame.isMainFrameInitialized()) { //Les opérations clavier ne sont autorisées que si l'application est initialisée.
			return false;
		}
		// Only an unmodified press of Delete or Backspace with something selected qualifies. Key
		// releases and Ctrl- or Shift-modified presses fall through to false.
		if((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE 
				|| toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
				&& toolContext.getKeyEvent().getModifiers() == 0
				&& toolContext.getSelectedPaintable() != null) {
			if(toolContext.getSelectedPaintable() instanceof Point) {
				Point point = (Point)toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
				MainFrame.getMainFrame().updateAll();
				// The event is consumed and true is returned so the key press is reported as
				// handled. Any other key returns false.
				toolContext.getKeyEvent().consume();
				return true;
			} else if(toolContext.getSelectedPaintable() instanceof Segment) {
				Segment segment = (Segment)toolContext.getSelectedPaintable();
				MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());
				MainFrame.getMainFrame().updateAll();
				toolContext.getKeyEvent().consume();
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Met à jour les derniers points sélectionnés selon la source de la sélection (clic souris ou touche Échap).
	 */
	@Override
	public void processSelection(final ToolContext<ElementaryPaintable> toolContext) {
		// Presses are ignored, so a drag that begins with a press does not shift the chain.
		if(toolContext.getSelectionSource() == SelectionSource.MOUSE_PRESSED) {
			return;
		}
		if(toolContext.getSelectionSource() == SelectionSource.ESCAPE_KEY_PRESSED) {
			lastSelectedPoint = null;
			veryLastSelectedPoint = null;
		} else if(toolContext.getSelectionSource() == SelectionSource.MOUSE_CLICKED) {
			// Clicking a point shifts the chain: the old current point becomes the previous one,
			// and it is dropped if it is no longer in the project. Clicking a segment clears the
			// chain. Clicking empty space moves the current point to previous and clears current,
			// which is the state that makes processMouseClicked create a point linked to that
			// previous one.
			if(toolContext.getSelectedPaintable() instanceof Point) {
				lastSelectedPoint = veryLastSelectedPoint;
				veryLastSelectedPoint = (Point)toolContext.getSelectedPaintable();
				if(!ProjectUtils.getProject().getPoints().contains2(lastSelectedPoint)) {
					lastSelectedPoint = null;
				}
			} else if(toolContext.getSelectedPaintable() instanceof Segment) {
				lastSelectedPoint = null;
				veryLastSelectedPoint = null;
			} else {
				lastSelectedPoint = veryLastSelectedPoint;
				veryLastSelectedPoint = null;
				if(!ProjectUtils.getProject().getPoints().contains2(lastSelectedPoint)) {
					lastSelectedPoint = null;
				}
			}
		}
	}
	
	/*
	 * L'élément déjà sélectionné reste prioritaire s'il se trouve sous le curseur ; sinon les points sous le curseur,
	 * et à défaut les segments sous le curseur.
	 */
	@Override
	public ElementaryPaintable[] getSelectablePaintables(final ToolContext<ElementaryPaintable> toolContext) {
		if(toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(
				toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new ElementaryPaintable[] {toolContext.getPreviouslySelectedPaintable()}; //L'élément déjà sélectionné auparavant est prioritaire.
		}
		// Every point under the cursor is returned, possibly several, so an ambiguous spot yields
		// more than one candidate. Segments are looked at only if no point qualifies, and an empty
		// array means nothing is under the cursor.
		List2<ElementaryPaintable> elementaryPaintables = new SmartList<ElementaryPaintable>();
		for(Point point1 : ProjectUtils.getProject().getPoints()) {
			if(point1.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				elementaryPaintables.add(point1);
			}
		}
		if(!elementaryPaintables.isEmpty()) {
			return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
		}
		for(Segment segment : ProjectUtils.getProject().getSegments()) {
			if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				elementaryPaintables.add(segment);
			}
		}
		return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
		
	}
	
	//***** Comportements de droit de sélection *****//
	@Override
	public boolean shouldRemainSelected(final Paintable paintable) {
		// Any point or segment stays selected when this tool is active; other paintables are
		// deselected.
		return (paintable instanceof ElementaryPaintable);
	}
	
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// A Ctrl-drag pans, so it must not change the selection. The initialization check keeps
		// getMainFrame() from being called too early.
		if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}
	
	//***** Comportements d'affichage *****//

	@Override
	public void paint(final ToolContext<ElementaryPaintable> toolContext) {
		// Mouse position is null when the cursor is outside the panel. In that case no real
		// coordinates exist, and neither the marker nor the preview is drawn.
		java.awt.Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Point2D realCoordinates = null;
		if(mousePosition != null) {
			Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
			realCoordinates = Renderer.getRealCoordinates(
					mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(),
					panelDimensions.width, panelDimensions.height);
		}
		// The marker appears only above zoom 2000, since 0.001 × 2000 is not greater than 2. At
		// zoom 2500 its 0.00238-unit diameter covers about 5.95 pixels. Y is negated because every
		// drawing here uses a flipped vertical axis.
		if(0.001 * toolContext.getPaintInfo().getZoomFactor() > 2 && mousePosition != null) {
			toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
			toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999,
					-realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
		}
		// A preview line is drawn during a drawing drag from the drag start to the drag end.
		// Otherwise, whenever a Point is selected, it runs from that point to the snapped cursor,
		// snapped against veryLastSelectedPoint.
		if(startDragPoint != null || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() instanceof Point) {
			if(mousePosition == null) {
				return;
			}
			Point2D p1, p2;
			if(startDragPoint != null) {
				p1 = startDragPoint;
				p2 = endDragPoint;
			} else {
				MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
						toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(),
								MainFrame.getMainFrame().isShiftDown());
				magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
				magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
				if(toolContext.getSelectedPaintable() != null) {
					magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
				}
				MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(realCoordinates,
						veryLastSelectedPoint == null ? null : veryLastSelectedPoint.getLocation());
				p1 = ((Point)MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()).getLocation();
				p2 = magnetizationResult.getComputedPoint();
			}
			// Dashed gray rubber band with 6-unit dashes and 6-unit gaps.
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8F, 0,
					2, 10, new float[]{6, 6}, 0, true, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Color.GRAY);
			toolContext.getGraphics2D().draw(new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY()));

			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8F, toolContext.getPaintInfo()));
			// The crossing test uses unflipped real coordinates; only the drawn shapes flip y.
			Line2D line = new Line2D.Double(p1, p2);
			RobustLineIntersector lineIntersector = null;
			// Segments that cross the preview get a cross mark. The JTS intersector is created
			// only when a first crossing is found, and only its first intersection is used.
			for(Segment segment : ProjectUtils.getProject().getSegments()) {
				if(line.intersectsLine(new Line2D.Double(segment.getPoint1().getPoint2D(), segment.getPoint2().getPoint2D()))) {
					if(lineIntersector == null) {
						lineIntersector = new RobustLineIntersector();
					}
					lineIntersector.computeIntersection(new Coordinate(p1.getX(), p1.getY()),
							new Coordinate(p2.getX(), p2.getY()),
							new Coordinate(segment.getPoint1().getX(), segment.getPoint1().getY()),
							new Coordinate(segment.getPoint2().getX(), segment.getPoint2().getY()));
					Coordinate intersection = lineIntersector.getIntersection(0);
					// Crossings within 0.001 of either end of the preview are skipped, so a line
					// starting or ending on an existing segment's point is not marked.
					if(!(Tools.areApproximatelyEqual(intersection.x, p1.getX(), 0.001)
							&& Tools.areApproximatelyEqual(intersection.y, p1.getY(), 0.001)) && 
							!(Tools.areApproximatelyEqual(intersection.x, p2.getX(), 0.001)
							&& Tools.areApproximatelyEqual(intersection.y, p2.getY(), 0.001))) {
						// Half-size is divided by zoom, so each cross spans 11 pixels on screen at
						// any zoom.
						double dist = 5.5 / toolContext.getPaintInfo().getZoomFactor();
						toolContext.getGraphics2D().draw(new Line2D.Double(intersection.x + dist, -intersection.y + dist, intersection.x - dist, -intersection.y - dist));
						toolContext.getGraphics2D().draw(new Line2D.Double(intersection.x + dist, -intersection.y - dist, intersection.x - dist, -intersection.y + dist));
					}
				}
			}
		}
	}
	
	@Override
	public BufferedImage getCursorImage(final ToolContext<ElementaryPaintable> toolContext) {
		// Shows the move cursor while panning, or when Ctrl is held and no drawing drag is
		// running, matching the condition processMouseDragged uses to start a pan.
		if((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) &&
				startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		MagnetizationAnalyzer magnetizationAnalyzer = new MagnetizationAnalyzer(
				toolContext.getPaintInfo(), ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown(),
				MainFrame.getMainFrame().isShiftDown());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getPoints());
		magnetizationAnalyzer.addPaintables(ProjectUtils.getProject().getSegments());
		if(toolContext.getSelectedPaintable() != null) {
			magnetizationAnalyzer.setSelectedPaintable(toolContext.getSelectedPaintable());
		}
		// The snap computed here mirrors the one the next click or drag would use, so the cursor
		// announces the outcome in advance.
		MagnetizationResult1 magnetizationResult = magnetizationAnalyzer.computeMagnetizationForPoint(
				toolContext.getPoint().getRealPoint(), startDragPoint);
		String typeImage;
		// Uncertainty selects the plural point or segment layer, a unique snap the singular one,
		// and no snapped class the empty layer.
		if(magnetizationResult.isUncertainty()) {
			if(Point.class.equals(magnetizationResult.getClassOfSnappedPaintables())) {
				typeImage = "points_layered_cursor.png";
			} else if(Segment.class.equals(magnetizationResult.getClassOfSnappedPaintables())) {
				typeImage = "segments_layered_cursor.png";
			} else {
				typeImage = "empty_cursor.png";
			}
		} else {
			if(Point.class.equals(magnetizationResult.getClassOfSnappedPaintables())) {
				typeImage = "point_layered_cursor.png";
			} else if(Segment.class.equals(magnetizationResult.getClassOfSnappedPaintables())) {
				typeImage = "segment_layered_cursor.png";
			} else {
				typeImage = "empty_cursor.png";
			}
		}
		String gridImage;
		if(magnetizationResult.isSnappedToHorizontalGrid()) {
			if(magnetizationResult.isSnappedToVerticalGrid()) {
				gridImage = "grid_layered_cursor.png";
			} else {
				gridImage = "horizontal_grid_layered_cursor.png";
			}
		} else {
			if(magnetizationResult.isSnappedToVerticalGrid()) {
				gridImage = "vertical_grid_layered_cursor.png";
			} else {
				gridImage = "empty_cursor.png";
			}
		}
		// Image.getImage receives the draw cursor followed by one name per indicator: snap type, X
		// min, X max, then grid. An indicator that is off gets empty_cursor.png.
		return Image.getImage("draw_cursor.png", typeImage, (magnetizationResult.isSnappedToXMin() ? "x_min_layered_cursor.png" : "empty_cursor.png"),
				(magnetizationResult.isSnappedToXMax() ? "x_max_layered_cursor.png" : "empty_cursor.png"), gridImage);
	}
	
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon(new String[] {"draw_geometry_icon.png"});
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_geometrie_tip");
	}
	
	/**
	 * Equality depends only on the type, so two instances compare equal whatever points or drag
	 * they hold.
	 */
	@Override
	public boolean equals(final Tool<?> anotherTool) {
		return anotherTool instanceof GeometryCreationTool;
	}
	
	//***** Autres comportements *****//

	@Override
	public void load() {
		// On activation, the current point follows a Point selection and is cleared when nothing
		// is selected. A segment selection leaves it unchanged, and lastSelectedPoint is never
		// touched here.
		Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		if(selectedPaintable instanceof Point) {
			veryLastSelectedPoint = (Point)selectedPaintable;
		} else if(selectedPaintable == null) {
			veryLastSelectedPoint = null;
		}
	}
	
	@Override
	public void unload() {}
	
	@Override
	public String getHelpString() {
		return Resource.getLabel("aide_outil_creation_geometrie");
	}
	
}
