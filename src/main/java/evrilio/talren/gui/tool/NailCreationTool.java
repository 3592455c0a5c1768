package evrilio.talren.gui.tool;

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
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.NailDeletionEdit;

/**
 * Represents a {@link Tool} for creating {@link RealNail}s.
 */
public class NailCreationTool implements Tool<RealNail> {

	/**
	 * Source of the drag.
	 */
	private Point2D startDragPoint;
	/**
	 * Current point of the drag.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Last known position of the dragged mouse.
	 */
	private Point lastDragPoint;

	/**
	 * Default constructor
	 */
	public NailCreationTool() {
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void processMouseClicked(ToolContext<RealNail> toolContext) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void processMouseDoubleClicked(ToolContext<RealNail> toolContext) {

		// If we found nail to select, returns immediately.
		if (toolContext.getSelectedPaintable() != null) {
			// Double-clicking on an existing nail selects it instead of creating a second nail on
			// top.
			return;
		}

		// Otherwise, we add a new nail at the clicked location.
		Point2D location = toolContext.getPoint().getRealPoint();
		
		// Let's get the list of segments that surround the location we want to set the nail at.
		List2<Segment> segments = new SmartList<Segment>();
		for (Segment segment : ProjectUtils.getProject().getSegments()) {
			if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
				segments.add(segment);
			}
		}
		// If there is only one, we will use that segment.
		if (segments.size() == 1) {
			// If grids is snapped
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPointOnSegment(
						ProjectUtils.getProject(), location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
			}
			// Projection onto the segment comes after grid snapping, so a snapped point that left
			// the segment is brought back onto it.
			location = segments.getFirst().getNearestPointOf(location);
		} else {
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
			}
		}
		
		// Creates new nail
		RealNail newNail = new RealNail(
				ProjectUtils.getProject(), NailUtils.generateNextNailName());
		newNail.setPoint(ToolUtils.getFormattedPoint(location));
		newNail.setPointXEntered(true);
		newNail.setPointYEntered(true);
		// A double-click has no drag to measure, so the new nail gets a fixed length of 5 and the
		// default angle.
		newNail.setLength(5);
		
		// Undo magic
		MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(newNail).doo());
		
		// Selects the new nail
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newNail);
		
		// Selection is processed directly because setting the selected paintable programmatically
		// is not treated as a mouse selection here.
		this.processSelection(
				ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newNail).buildForProcessSelection());
		
		// Updates all GUI
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * {@inheritDoc}
	 */
	public void processMouseRightClicked(ToolContext<RealNail> toolContext) {
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void processMouseDragged(ToolContext<RealNail> toolContext) {

		// We check if CTRL is down or the drag already started in the 'moving the drawing with keyboard' mode,
		// and we only move the drawing if we are not currently editing an area.
		if (((this.lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || this.lastDragPoint != null)
				&& this.startDragPoint == null) {
				
			if (this.lastDragPoint == null) {
				this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			
			MainFrame.getMainFrame().getGraphicalPanel()
				.translate( 
						(- this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
						(- this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			// Remembering the last point makes each translation incremental; using the initial
			// point instead would add the whole drag distance again on every event.
			this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			
		} else {
			
			/////////////////////////////////////////////
			//// WE ARE IN 'DRAWING' MODE ///////////////
			////////////////////////////////////////////
			
			// If it is - of course - the first time we drag,
			if (this.startDragPoint == null) {
				// From where we are dragging ?
				Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();
				
				// Let's get the list of segments that surround the location we want to set the nail at.
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(initialLocation)) {
						segments.add(segment);
					}
				}
				// If there is only one, we will use that segment.
				if (segments.size() == 1) {
					// If grids is snapped
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						initialLocation = ToolUtils.getSnappedPointOnSegment(
								ProjectUtils.getProject(), initialLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
				} else {
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				this.startDragPoint = initialLocation;
			}
			// Where we are dragging to ?
			Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
			
			// Snaps the grid if necessary
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
			}
			
			this.endDragPoint = currentLocation;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void processMouseDropped(ToolContext<RealNail> toolContext) {
		// If we were moving the drawing, we reset the last drag point so that the next drag starts correctly.
		if (this.lastDragPoint != null) {
			this.lastDragPoint = null;
			return;
		}
		
		// If we actually started a drag. And, of course, the drag wasn't with the mode that moves the drawing instead of drawing.
		Point2D initialLocation = this.startDragPoint;
		// Both points are cleared before the nail is built so that paint stops drawing the preview
		// line.
		this.endDragPoint = null;
		this.startDragPoint = null;

		// Let's get the final point
		Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
		
		// If the grids is snapped, let's do it.
		if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
			finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
		}

		// Creates new nail
		RealNail newNail = new RealNail(
				ProjectUtils.getProject(), NailUtils.generateNextNailName());
		newNail.setPoint(ToolUtils.getFormattedPoint(initialLocation));
		newNail.setPointXEntered(true);
		newNail.setPointYEntered(true);
		// Length and angle come from the start point fixed in the first drag event and the final
		// point snapped here, so they may differ from the last painted preview.
		newNail.setLength(initialLocation.distance(finalLocation));
		// The angle is converted from radians to degrees; for example a result of pi/2 gives 90.
		newNail.setAngle(Tools.getAbsoluteAngle(finalLocation, initialLocation) * 180 / Math.PI);
		
		// Undo magic
		MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(newNail).doo());
		
		// Selects the new nail
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newNail);
		
		this.processSelection(
				ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newNail).buildForProcessSelection());
		
		// Updates all GUI
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * {@inheritDoc}
	 */
	public void processMouseWheelMoved(ToolContext<RealNail> toolContext) {
		// Zooming in is centred on the mouse; zooming out is centred on the paint zone. Each wheel
		// notch scales by 1.1, so two notches in give about 1.21.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel()
				.scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel()
				.scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width/2, panelDimension.height/2));
		}
		
		// Zooming moves the mouse's real position under a still cursor, so the preview end point
		// is recomputed while a nail drag is in progress.
		if (this.startDragPoint != null) {
			Point2D currentLocation = toolContext.getPoint().getRealPoint();
			
			// Snaps the grid if necessary
			if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
			}
			
			this.endDragPoint = currentLocation;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processKeyEvent(ToolContext<RealNail> toolContext) {
		
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		
		/*
		 * Nail Deletion
		 */

		// Key pressed
		if (!((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE ||
				toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)) || toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED) {
			return false;
		}
		
		// Modifiers
		if (toolContext.getKeyEvent().getModifiers() != 0) {
			return false;
		}
		
		// Nothing selected
		if (toolContext.getSelectedPaintable() == null) {
			return false;
		}
		
		// Undo magic
		MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit(toolContext.getSelectedPaintable()).doo());
		
		// Updates all GUI
		MainFrame.getMainFrame().updateAll();
		
		// Consumes
		toolContext.getKeyEvent().consume();
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void processSelection(ToolContext<RealNail> toolContext) {
		// Styles
		MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);
		
		// We switch the property panel.
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable())));
	}

	/**
	 * {@inheritDoc}
	 */
	public RealNail[] getSelectablePaintables(ToolContext<RealNail> toolContext) {
		// The nail already selected keeps priority while the point is inside its bounds, so
		// clicking overlapping nails does not switch selection.
		if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new RealNail[] { toolContext.getPreviouslySelectedPaintable() };
		} else {
			// Here, we take all nail s that contain the mouse point in their selection bounds.
			List2<RealNail> nails = new SmartList<RealNail>();
			for (RealNail nail : ProjectUtils.getProject().getReinforcements(RealNail.class)) {
				if (nail.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
					nails.add(nail);
				}
			}
			return nails.toArray(new RealNail[] {});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof RealNail;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// If we are dragging the drawing around.
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		// Otherwise we are creating nail s, so we need to have a nail selected
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void paint(ToolContext<RealNail> toolContext) {
		// Compute some optimization data
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Point2D realCoordinates;
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		if (mousePosition != null) {
			realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

			// Draws the small circle near the mouse.
			if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				toolContext.getGraphics2D().fill(new Ellipse2D.Double(
						realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999,
						0.0023799999999999997, 0.0023799999999999997));
			}
		} else {
			realCoordinates = null;
		}

		// Without a drag in progress only the cursor circle is painted; past this point
		// endDragPoint is assumed to be set as well.
		if (this.startDragPoint == null) {
			// Not processing anything.
			return;
		}
		
		// Sets the stroke to the right value.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, 0, 2, 10.0f, new float[] { 6.0f, 6.0f }, 0.0f, true, toolContext.getPaintInfo()));
		
		// Draws the line
		toolContext.getGraphics2D().setColor(Color.GRAY);
		toolContext.getGraphics2D().draw(
				new Line2D.Double(this.startDragPoint.getX(), -this.startDragPoint.getY(), this.endDragPoint.getX(), -this.endDragPoint.getY()));

		// If the mouse is in the panel and we are showing and whatnot.
		if (realCoordinates != null) {

			// Paints the informations next to cursor.
			
			// Switches the font to italic
			Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			
			// Computes the information string
			String info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.format(this.startDragPoint.distance(this.endDragPoint)) + 
				" " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			info += ", ";
			info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.format(Tools.getAbsoluteAngle(this.endDragPoint, this.startDragPoint) * 180/Math.PI) +
				ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			
			// Draws the information string
			toolContext.getGraphics2D().fill(
					new AdaptiveFontShape(
							info,
							realCoordinates.getX() + 20 / toolContext.getPaintInfo().getZoomFactor(),
							-realCoordinates.getY() + 20 / toolContext.getPaintInfo().getZoomFactor(),
							8, AnchorLocation.TOP_LEFT_CENTERED, 
							toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			
			// We set the font back to its initial value
			toolContext.getGraphics2D().setFont(tempFont);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public BufferedImage getCursorImage(ToolContext<RealNail> toolContext) {
		// Unless we are moving the drawing around (CTRL drag) without drawing a nail.
		if ((this.lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) || this.startDragPoint != null) {
			
			if (this.startDragPoint == null) {
				
				// Let's get the list of segments that surround the location we want to set the nail at.
				List2<Segment> segments = new SmartList<Segment>();
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
						segments.add(segment);
					}
				}
				// If there is only one, we will use that segment.
				if (segments.size() == 1) {
					Segment segment = segments.getFirst();
					
					// If grids is snapped
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						double gridSize = ProjectUtils.getProject().getGridSize();
						
						// A segment counts as horizontal only when both ends share a Y within
						// 0.001 and that Y lies on a grid line, allowing remainders near 0 or near
						// gridSize.
						boolean horizontal = (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) &&
								(Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001));
						if (horizontal) {
							// On a horizontal segment only points on vertical grid lines are
							// crossings, so only those give the full grid cursor.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
								public boolean shouldSelect(SnappablePoint t) {
									return t.isOnVerticalGrid();
								}
							});
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						}
						
						boolean vertical = (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) &&
								(Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001));
						if (vertical) {
							// On a vertical segment only points on horizontal grid lines are
							// crossings.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
								public boolean shouldSelect(SnappablePoint t) {
									return t.isOnHorizontalGrid();
								}
							});
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						}
						
						SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
						
						List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
								nearSnappablePoints.add(snappablePoint);
							}
						}
						
						if (nearSnappablePoints.isEmpty()) {
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						} else if (nearSnappablePoints.size() == 1) {
							// Only one.
							if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
								if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							} else {
								if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
								}
							}
						} else {
							// Among several close snappable points, the cursor reflects the
							// nearest; on equal distances the first in the list wins.
							double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
							SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
							
							for (int i = 1; i < nearSnappablePoints.size() ;i++) {
								SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
								double currentDistance = currentSnappablePoint.distance(toolContext.getPoint().getRealPoint());
								if (currentDistance < distance) {
									distance = currentDistance;
									nearestSnappablePoint = currentSnappablePoint;
								}
							}
							
							if (nearestSnappablePoint.isOnHorizontalGrid()) {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							} else {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
								}
							}
						}
					} else {
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				} else if (!segments.isEmpty()) {
					// Cannot choose among different segments.
					return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
				} else {
					// There is none.
					if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
								ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
						// The first flag means near a horizontal grid line and the second near a
						// vertical one, as shown by the cursor chosen for each.
						if (pointNearTheGrid[0]) {
							if (pointNearTheGrid[1]) {
								return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						} else {
							if (pointNearTheGrid[1]) {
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
				// A drag has already started.
				
				if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
							ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					} else {
						if (pointNearTheGrid[1]) {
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
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageIcon getIcon() {
		return Image.getIcon("draw_nail_icon.png");
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTooltip() {
		return Resource.getLabel("outil_creation_clou_tip");
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Tool<?> anotherTool) {
		// Any NailCreationTool is equal to another, since the only state it holds is the transient
		// state of the current drag.
		return (anotherTool instanceof NailCreationTool);
	}

	/**
	 * {@inheritDoc}
	 */
	public void load() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void unload() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getHelpString() {
		return "";
	}
}
