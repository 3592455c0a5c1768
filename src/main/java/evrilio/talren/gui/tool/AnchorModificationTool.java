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
import evrilio.talren.business.AnchorSelectionType;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.AnchorDeletionEdit;
import evrilio.talren.gui.undo.AnchorMiddleModificationEdit;
import evrilio.talren.gui.undo.AnchorModificationEdit;
import evrilio.talren.gui.undo.AnchorTailModificationEdit;

/**
 * This class provides the tool for modifying anchors.
 */
public class AnchorModificationTool implements Tool<RealAnchor> {

	/**
	 * The point where the drag is initialized to know where the drag vector
	 * comes from. If null, there is no drag on the tool.
	 */
	private Point2D startDragPoint;
	
	/**
	 * The end point at which the edit will be commited when mouse is released.
	 */
	private Point2D endDragPoint = null;
	
	/**
	 * The type of the drag that is being performed on the anchor (dragging on the
	 * head, on the tail or on the point between the ungrouted and grouted parts). This field is only relevant when
	 * {@link #startDragPoint} is not null.
	 */
	private AnchorDragType dragType;
	
	/**
	 * The point at which the mouse called its latest drag-related method. This is the
	 * component point of the mouse. It is only non-null when we are dragging
	 * the whole image using this tool.
	 */
	private Point lastDragPoint; 

	/**
	 * Constructs a new anchor modification tool.
	 */
	public AnchorModificationTool() {
		// Both are null, so the tool starts with no anchor drag and no pan in progress.
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}

	/**
	 * Clicks, double clicks and right clicks have no effect with this tool.
	 */
	@Override
	public void processMouseClicked(ToolContext<RealAnchor> toolContext) {}

	@Override
	public void processMouseDoubleClicked(ToolContext<RealAnchor> toolContext) {}
	
	@Override
	public void processMouseRightClicked(ToolContext<RealAnchor> toolContext) {}

	/**
	 * Synchronized, so two calls cannot interleave their updates of startDragPoint, dragType,
	 * endDragPoint and lastDragPoint.
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<RealAnchor> toolContext) {
		// An anchor drag starts only with a selection and Ctrl up. Once startDragPoint is set the
		// drag goes on even if Ctrl is pressed later. Otherwise the same gesture pans the view.
		if(toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown() || this.startDragPoint != null) {
			if(this.startDragPoint == null) {
				// Only the first drag event decides the drag type. A press inside the tail's own
				// bounds reshapes the tail, a press inside the middle's bounds moves the limit
				// between the ungrouted and grouted parts; any other press moves the whole anchor.
				if(toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), AnchorSelectionType.JUST_THE_TAIL)
						.contains(toolContext.getInitialPoint().getRealPoint())) {
					// For a tail drag the start point is the tail itself, not the press point, so
					// the preview tail follows the cursor directly.
					this.startDragPoint = toolContext.getSelectedPaintable().getTailPoint();
					this.dragType = AnchorDragType.MODIFY_TAIL;
				}
				else if(toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), AnchorSelectionType.JUST_THE_MIDDLE)
						.contains(toolContext.getInitialPoint().getRealPoint())) {
					// For a middle drag the start point is the current limit between the ungrouted
					// and grouted parts.
					this.startDragPoint = toolContext.getSelectedPaintable().getMiddlePoint();
					this.dragType = AnchorDragType.MODIFY_GROUTED_UNGROUTED_PRORATA;
				}
				else {
					// The grab point is projected onto the head–tail line. A press beside the anchor
					// then acts as if it hit the anchor's axis, and the head keeps that offset from
					// the cursor.
					this.startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(),
							toolContext.getSelectedPaintable().getTailPoint(), toolContext.getInitialPoint().getRealPoint());
					this.dragType = AnchorDragType.MOVE_ALL;
				}
			}
			if(this.dragType == AnchorDragType.MOVE_ALL) {
				// The head moves by the same vector as the cursor since the grab. For example, a
				// head at (2,5), grabbed at (3,5) and dragged to (4,6), gives (3,6).
				Point2D currentLocationOfHead = new Point2D.Double(
						toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(),
						toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());
				// The list is rebuilt on every event, because which segments hold the head depends
				// on where the head is now.
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					// Each segment's selection bounds are taken from the current paint info, not
					// from its bare endpoints.
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
						segments.add(segment);
					}
				}
				// The head locks to a segment only when exactly one segment's bounds contain it.
				// With none, or with overlapping segments, it snaps to the grid only.
				if(segments.size() != 1) {
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead,
								toolContext.getPaintInfo().getZoomFactor());
					}
				} else {
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead,
								segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					// Projection comes after grid snapping, so the result always stays on the
					// segment even when the snapped grid point lies off it.
					currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
				}
				// endDragPoint keeps the grab offset, so paint can rebuild the head as head −
				// start + end.
				this.endDragPoint = new Point2D.Double(
						currentLocationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + this.startDragPoint.getX(),
						currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + this.startDragPoint.getY());
			}
			else {
				// Tail and middle drags use the cursor itself. No grab offset applies and no
				// segment is considered.
				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
				// Holding Alt turns snapping off for this move only.
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				// Snapping happens before projection, so a middle drag lands on the axis point
				// nearest the snapped point. That point is not always on the grid, but it always
				// lies between head and tail.
				this.endDragPoint = (this.dragType == AnchorDragType.MODIFY_GROUTED_UNGROUTED_PRORATA)
						? getMiddleLocation(toolContext.getSelectedPaintable(), currentLocation) : currentLocation;
			}
			// During an anchor drag the view is never panned.
			return;
		}
		// On the first pan event the step is measured from the press point, so the motion made
		// before this event is not lost.
		if(lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// The pixel delta since the last event is divided by the zoom factor to get world units.
		// For example, 50 px at zoom 100 pans by 0.5.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-this.lastDragPoint.getX()+toolContext.getCurrentPoint().getComponentPoint().getX())/toolContext.getPaintInfo().getZoomFactor(),
				(-this.lastDragPoint.getY()+toolContext.getCurrentPoint().getComponentPoint().getY())/toolContext.getPaintInfo().getZoomFactor());
		// lastDragPoint is updated after each step, so each call pans by the small step since the
		// previous event, not by the whole offset from the press.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<RealAnchor> toolContext) {
		// Drag state is copied to locals and cleared first, so paint and the cursor see no drag
		// even if the edit below throws.
		Point2D tempStartDragPoint = this.startDragPoint;
		this.endDragPoint = null;
		this.startDragPoint = null;
		AnchorDragType tempDragType = this.dragType;
		this.dragType = null;
		// A lastDragPoint that is still null means this gesture moved the anchor, not the view.
		// Panning sets lastDragPoint, so such a drop commits no edit and only clears it.
		if(toolContext.getSelectedPaintable() != null && lastDragPoint == null) {
			lastDragPoint = null;
			// endDragPoint was cleared above, so each branch rebuilds the end point from the
			// release point with the same rules as the drag.
			if(tempDragType == AnchorDragType.MOVE_ALL) {
				Point2D finalLocationOfHead = new Point2D.Double(
						toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(),
						toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
						segments.add(segment);
					}
				}
				if(segments.size() != 1) {
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead,
								toolContext.getPaintInfo().getZoomFactor());
					}
				} else {
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
								finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
				}
				// The head is passed through ToolUtils.getFormattedPoint before the edit is built,
				// so the stored position can differ slightly from finalLocationOfHead.
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorModificationEdit(toolContext.getSelectedPaintable(),
						ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
			}
			else if(tempDragType == AnchorDragType.MODIFY_GROUTED_UNGROUTED_PRORATA) {
				// As during the drag, the release point is snapped first and then projected onto
				// the axis.
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				// The middle stays on the anchor, between its head and its tail: the ungrouted length
				// becomes the head to middle distance and the grouted length the middle to tail one.
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorMiddleModificationEdit(toolContext.getSelectedPaintable(),
						ToolUtils.getFormattedPoint(getMiddleLocation(toolContext.getSelectedPaintable(), finalLocation))).doo());
			}
			else {
				// The tail drag lands here.
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				// The tail edit stores a length and an angle measured from the head, not a tail
				// point. The angle comes from Tools.getAbsoluteAngle in radians and is turned into
				// degrees, so pi/2 becomes 90.
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorTailModificationEdit(toolContext.getSelectedPaintable(),
						toolContext.getSelectedPaintable().getPoint().distance(finalLocation),
						Tools.getAbsoluteAngle(finalLocation, toolContext.getSelectedPaintable().getPoint())*180/Math.PI).doo());
			}
			// Snapping and segment projection here match processMouseDragged, so the committed
			// head lands where the drag preview showed it.
			MainFrame.getMainFrame().updateAll();
		}
		else {
			// A drop that ends a pan, or one with no selection, commits nothing and only clears
			// the pan state.
			lastDragPoint = null;
		}
	}

	@Override
	public void processMouseWheelMoved(ToolContext<RealAnchor> toolContext) {
		// Zooming in scales about the cursor by 1.1 per notch. Zooming out scales about the panel
		// centre, so two notches divide the scale by 1.21.
		if(toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			// A rotation of 0 also lands here and scales by 1/1.1^0 = 1, which leaves the view
			// unchanged.
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1/Math.pow(1.1, toolContext.getWheelRotation()),
					new Point(panelDimension.width/2, panelDimension.height/2));
		}
		// The world point under the cursor changes with zoom, so the preview end point is rebuilt
		// here with the same rules as during a drag.
		if(this.startDragPoint != null) {
			if(this.dragType == AnchorDragType.MOVE_ALL) {
				Point2D locationOfHead = new Point2D.Double(
						toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
						toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				if(segments.size() != 1) {
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
								toolContext.getPaintInfo().getZoomFactor());
					}
				} else {
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
								locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
				}
				this.endDragPoint = new Point2D.Double(
						locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + this.startDragPoint.getX(),
						locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + this.startDragPoint.getY());
			}
			else {
				// The wheel event's point is used here, because no drag event carries the new
				// position.
				Point2D location = toolContext.getPoint().getRealPoint();
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
				}
				this.endDragPoint = (this.dragType == AnchorDragType.MODIFY_GROUTED_UNGROUTED_PRORATA)
						? getMiddleLocation(toolContext.getSelectedPaintable(), location) : location;
			}
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<RealAnchor> toolContext) {
		// Before the main frame exists no key is handled, and false leaves the event to other
		// handlers.
		if(!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// Both Delete and Backspace delete the anchor. They act only on key press with no modifiers,
		// so Ctrl+Backspace and key release are ignored.
		if(toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			if(toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0) {
				if(toolContext.getSelectedPaintable() != null) {
					// Deletion goes through the undo manager, so it can be undone like the other
					// anchor edits.
					MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(toolContext.getSelectedPaintable()).doo());
					MainFrame.getMainFrame().updateAll();
					// The event is consumed so that no other handler acts on the same key stroke.
					toolContext.getKeyEvent().consume();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void processSelection(ToolContext<RealAnchor> toolContext) {
		// Selecting an anchor also selects the reinforcement node of the staging panel and shows
		// the reinforcement property panel for that anchor.
		MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);
		MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
				new ReinforcementPropertyPanel(toolContext.getSelectedPaintable())));
	}

	@Override
	public RealAnchor[] getSelectablePaintables(ToolContext<RealAnchor> toolContext) {
		// The anchor already selected takes priority when it is under the cursor. This keeps it
		// from being replaced by another overlapping anchor.
		if(toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable()
				.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new RealAnchor[] {toolContext.getPreviouslySelectedPaintable()};
		}
		// This returns every anchor whose bounds contain the cursor, in the order
		// getReinforcements gives them. An empty array means no anchor is under the cursor.
		List2<RealAnchor> anchors = new SmartList();
		for(RealAnchor anchor : ProjectUtils.getProject().getReinforcements(RealAnchor.class)) {
			if(anchor.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				anchors.add(anchor);
			}
		}
		return anchors.toArray(new RealAnchor[anchors.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// While this tool is active only anchors stay selected. Any other paintable is dropped
		// from the selection.
		return paintable instanceof RealAnchor;
	}
	
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl down the selection is kept, which lets a Ctrl-drag pan the view without
		// dropping the selected anchor.
		if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}

	@Override
	public void paint(ToolContext<RealAnchor> toolContext) {
		//Get mousePosition
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		Point2D realCoordinates;
		// With no mouse position, neither the red dot nor the length and angle label is drawn.
		if(mousePosition != null) {
			realCoordinates = Renderer.getRealCoordinates(mousePosition, 
					toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			//Paint the mouse position if, and only if, the zoom layer is large enough to get the indication past the mouse cursor
			if(0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				// The red dot is shown only above zoom 2000. At that zoom its diameter of 0.00238
				// world units comes to about 4.8 px.
				toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX()-0.0011899999999999999, -realCoordinates.getY()-0.0011899999999999999,
						0.0023799999999999997, 0.0023799999999999997));
			}
		} else {
			realCoordinates = null;
		}
		// Nothing beyond the cursor dot is drawn unless an anchor drag is active. startDragPoint is
		// the only flag for that.
		if(this.startDragPoint == null) {
			return;
		}
		// The preview line uses a gray dashed stroke, 6 on and 6 off. The circles below switch to
		// a solid stroke.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10,
				new float[]{6, 6}, 0, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);
		RealAnchor selectedAnchor = (RealAnchor) toolContext.getPaintInfo().getSelectedPaintable();
		// The head circle has a constant 3.5 px radius at any zoom.
		double radius = 3.5/toolContext.getPaintInfo().getZoomFactor();
		if(this.dragType == AnchorDragType.MOVE_ALL) {
			// The Y axis is negated because drawing is in screen space, where Y grows downward.
			Point2D newHead = new Point2D.Double(selectedAnchor.getPointX() - this.startDragPoint.getX() + this.endDragPoint.getX(),
					-selectedAnchor.getPointY() + this.startDragPoint.getY() - this.endDragPoint.getY());
			// The tail is rebuilt from the anchor's stored lengths and angle in degrees, so moving
			// the anchor keeps its shape.
			double length = selectedAnchor.getUngroutedLength() + selectedAnchor.getGroutedLength();
			// The tail lies at the head minus the length along the angle. With a length of 10, an
			// angle of 0 puts the tail 10 left of the head, and an angle of 90 puts it 10 below
			// the head on screen.
			Point2D newTail = new Point2D.Double(newHead.getX()-length*Math.cos(selectedAnchor.getAngle()/180*Math.PI),
					newHead.getY()+length*Math.sin(selectedAnchor.getAngle()/180*Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().draw(new Ellipse2D.Double(newHead.getX()-radius, newHead.getY()-radius, 2*radius, 2*radius));
		}
		else if(this.dragType == AnchorDragType.MODIFY_GROUTED_UNGROUTED_PRORATA) {
			// The anchor keeps its head and its tail; only the point between its two parts moves.
			Point2D head = new Point2D.Double(selectedAnchor.getPointX(), -selectedAnchor.getPointY());
			Point2D tail = new Point2D.Double(selectedAnchor.getTailPoint().getX(), -selectedAnchor.getTailPoint().getY());
			toolContext.getGraphics2D().draw(new Line2D.Double(head, tail));
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
			// The circle marks the projected middle, which is already on the axis.
			toolContext.getGraphics2D().draw(new Ellipse2D.Double(this.endDragPoint.getX()-radius, -this.endDragPoint.getY()-radius, 2*radius, 2*radius));
		}
		else {
			// A tail drag draws only the line from the fixed head to the new tail, with no circle.
			Point2D head = new Point2D.Double(selectedAnchor.getPointX(), -selectedAnchor.getPointY());
			Point2D newTail = new Point2D.Double(this.endDragPoint.getX(), -this.endDragPoint.getY());
            toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
		}
		// The length and angle label appears only while the tail is being changed. It is offset 20
		// px from the cursor so the cursor does not cover it.
		if(realCoordinates != null && this.dragType == AnchorDragType.MODIFY_TAIL) {
			// The font is saved and restored, so the italic label does not carry over into later
			// painting on the same Graphics2D.
			Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
			// The length and angle use the same formulas as the tail edit committed on drop,
			// applied to the preview tail.
			String info = "L="+GUIFactory.DECIMAL_FORMATTER_00.format(selectedAnchor.getPoint().distance(this.endDragPoint))+
					" "+ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			info += ", ";
			info += "A="+GUIFactory.DECIMAL_FORMATTER_0.format(
					Tools.getAbsoluteAngle(this.endDragPoint, selectedAnchor.getPoint())*180/Math.PI)+
					ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			toolContext.getGraphics2D().fill(new AdaptiveFontShape(info,
					realCoordinates.getX()+20/toolContext.getPaintInfo().getZoomFactor(),
					-realCoordinates.getY()+20/toolContext.getPaintInfo().getZoomFactor(), 8d,
					AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setFont(tempFont);
		}
	}

	/**
	 * Returns the point of the anchor axis, between its head and its tail, that is the nearest
	 * to the given location: where the limit between the ungrouted and grouted parts goes.
	 */
	private static Point2D getMiddleLocation(RealAnchor anchor, Point2D location) {
		return SegmentUtils.getNearestPointOnSegment(anchor.getPoint(), anchor.getTailPoint(), location);
	}

	@Override
	public BufferedImage getCursorImage(ToolContext<RealAnchor> toolContext) {
		// The hover cursor is chosen only when no pan and no anchor drag is in progress and Ctrl is
		// up. When a Ctrl-pan is underway or possible, the zoom cursor is used instead.
		if(this.lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown()) && this.startDragPoint == null) {
			// The anchors under the cursor are found the same way selection finds them, so the
			// hover cursor matches what a press would pick.
			RealAnchor[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			if(selectablePaintables.length == 1) {
				if(selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), AnchorSelectionType.JUST_THE_TAIL)
						.contains(toolContext.getPoint().getRealPoint())) {
					return Image.getImage("move_cursor.png", "anchor_tail_move_layered_cursor.png");
				} else if(selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), AnchorSelectionType.JUST_THE_MIDDLE)
						.contains(toolContext.getPoint().getRealPoint())) {
					return Image.getImage("move_cursor.png", "anchor_middle_move_layered_cursor.png");
				} else {
					return Image.getImage("move_cursor.png", "anchor_move_layered_cursor.png");
				}
			}
			else if(selectablePaintables.length >= 2) {
				return Image.getImage("move_cursor.png", "anchors_layered_cursor.png");
			}
			return Image.getImage("move_cursor.png");
		}
		else if(this.startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
			// During a move the cursor shows which snap the head would take. It starts from the
			// same candidate head as processMouseDragged.
			if(this.dragType == AnchorDragType.MOVE_ALL) {
				//The head can snap to the intersection of the grid, to the vertical grid or to the horizontal grid
				Point2D locationOfHead = new Point2D.Double(
						toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
						toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				// With exactly one segment the head is projected onto it, so every cue here
				// concerns grid points along that segment.
				if(segments.size() == 1) {
					Segment segment = segments.getFirst();
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						// A grid size of 0 makes both remainders NaN. Both tests then fail and the
						// general branch below is used.
						double gridSize = ProjectUtils.getProject().getGridSize();
						// For a horizontal segment lying on a grid line, the head already follows
						// the horizontal grid. Only crossings with the vertical grid can add an
						// intersection cue.
						if(Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
								&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 ||
										Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
							// Only crossings with the vertical grid are kept, since the horizontal
							// grid line is the segment itself.
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
									new Selector<SnappablePoint>() {
										@Override public boolean shouldSelect(SnappablePoint t) { return t.isOnVerticalGrid(); }
							});
							for(SnappablePoint snappablePoint : snappablePoints) {
								if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						}
						else if(Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
								&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 ||
										Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
									new Selector<SnappablePoint>() {
										@Override public boolean shouldSelect(SnappablePoint t) { return t.isOnHorizontalGrid(); }
							});
							for(SnappablePoint snappablePoint : snappablePoints) {
								if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						} else {
							SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
							List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
							for(SnappablePoint snappablePoint : snappablePoints) {
								if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									nearSnappablePoints.add(snappablePoint);
								}
							}
							if(nearSnappablePoints.isEmpty()) {
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							}
							else if(nearSnappablePoints.size() == 1) {
								if(nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
									if(nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									} else {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
									}
								} else {
									if(nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									} else {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
									}
								}
							}
							//Here we find the snappablePoint that is nearest to locationOfHead
							double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
							SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
							// The strict < keeps the first point in list order when two distances
							// tie.
							for(int i=1; i<nearSnappablePoints.size(); i++) {
								SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
								double currentDistance = currentSnappablePoint.distance(locationOfHead);
								if(currentDistance < distance) {
									distance = currentDistance;
									nearestSnappablePoint = currentSnappablePoint;
								}
							}
							if(nearestSnappablePoint.isOnHorizontalGrid()) {
								if(nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								} else {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							} else {
								if(nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								} else {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
								}
							}
						}
					} else {
						// Without snapping only the segment cue is shown.
						return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
					}
				}
				else if(segments.size() >= 2) {
					// With two or more segments the head is not locked to any of them, as in
					// processMouseDragged.
					return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
				}
				else {
					// The isMainFrameInitialized check is needed here because this method can also
					// run before the main frame exists.
					if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), locationOfHead,
								toolContext.getPaintInfo().getZoomFactor());
						// Index 0 of the result means near the horizontal grid and index 1 means
						// near the vertical grid. Both together mean an intersection.
						if(pointNearTheGrid[0]) {
							if(pointNearTheGrid[1]) {
								return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
							} else {
								return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						}
						else if(pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
						} else {
							return Image.getImage("move_cursor.png");
						}
					} else {
						return Image.getImage("move_cursor.png");
					}
				}
			}
			else {
				// Tail and middle drags snap to the grid only, so only grid cues apply, tested at
				// the cursor itself.
				if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(),
							toolContext.getPaintInfo().getZoomFactor());
					if(pointNearTheGrid[0]) {
						if(pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
						} else {
							return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					}
					else if(pointNearTheGrid[1]) {
						return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
					} else {
						return Image.getImage("move_cursor.png");
					}
				} else {
					return Image.getImage("move_cursor.png");
				}
			}
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("move_anchor_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_tirant_tip");
	}

	/**
	 * Equality depends on the class alone, whatever drag state each instance holds.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof AnchorModificationTool;
	}

	@Override
	public void load() {}
	
	@Override
	public void unload() {}

	@Override
	public String getHelpString() {
		return "";
	}
}
