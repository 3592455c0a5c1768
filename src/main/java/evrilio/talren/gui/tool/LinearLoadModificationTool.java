/*
 * Lets the user drag an existing linear load, either moving the whole load or changing only its
 * tail, and also pans and zooms the view. The first drag event picks the mode and stores it in
 * startDragPoint and dragType; later drags and wheel events recompute endDragPoint with the same
 * snapping rules. The drop clears this state and records one undoable edit. paint and
 * getCursorImage read the same fields to draw a dashed preview and a layered cursor, so these
 * fields must be reset together at the end of every drag.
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
import evrilio.talren.business.LinearLoadSelectionType;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.LinearLoadDeletionEdit;
import evrilio.talren.gui.undo.LinearLoadModificationEdit;
import evrilio.talren.gui.undo.LinearLoadTailModificationEdit;

/**
 * The tool that allow users to modify linear loads: either the whole linear load is moved, or only its tail is
 * modified.
 * 
 */
public class LinearLoadModificationTool implements Tool<RealLinearLoad> {

    /**
     * The real world point where the drag started (on the linear load or at its tail).
     */
    private Point2D startDragPoint = null;

    /**
     * The real world point where the drag should end. Needed because we cannot know the "final drop point" while
     * dragging the mouse.
     */
    private Point2D endDragPoint = null;

    /**
     * The type of drag (whether we move all or only the tail of the linear load). Needed because we can only know the
     * type of drag at the beginning of the drag (not in middle nor at the end, where we MUST know it).
     */
    private LinearLoadDragType dragType;

    /**
     * The last registered point of the mouse, when dragging the view. It is initialized on the first drag event and
     * continuously updated while dragging.
     */
    private Point lastDragPoint;

    /**
     * Constructor.
     */
    public LinearLoadModificationTool() {
        // Both null means idle: no load drag and no view pan is in progress, so paint draws only
        // the mouse marker and the cursor comes from hit-testing.
        startDragPoint = null;
        lastDragPoint = null;
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processMouseClicked(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void processMouseClicked(ToolContext<RealLinearLoad> toolContext) {}

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processMouseDoubleClicked(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void processMouseDoubleClicked(ToolContext<RealLinearLoad> toolContext) {}

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processMouseRightClicked(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void processMouseRightClicked(ToolContext<RealLinearLoad> toolContext) {}

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processMouseDragged(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public synchronized void processMouseDragged(ToolContext<RealLinearLoad> toolContext) {
        // Pans the view instead of editing when nothing is selected or Ctrl is held, but only if
        // no load drag has already started; otherwise holding Ctrl partway through a load drag
        // would switch it to panning.
        if ((toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown())
                && startDragPoint == null) {
            // On the first pan event the reference is the press location, so the movement between
            // press and first drag event is not lost.
            if (lastDragPoint == null) {
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }
            // The pixel delta since the last event is divided by the zoom factor to give a
            // real-world translation; for example, a 30 pixel move at zoom 15 translates the view
            // by 2 real units.
            MainFrame.getMainFrame().getGraphicalPanel().translate(
                    (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
                            / toolContext.getPaintInfo().getZoomFactor(),
                    (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
                            / toolContext.getPaintInfo().getZoomFactor());
            // Keeping the latest component point makes each event apply only its own increment,
            // not the total since the press.
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        }
        else {
            // The mode is chosen only once, from the press location, and then stays fixed until
            // the drop clears startDragPoint.
            if (startDragPoint == null) {
                // A press inside the tail-only selection bounds grabs the tail; any other press on
                // the selected load moves the whole load.
                if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(),
                        LinearLoadSelectionType.JUST_THE_TAIL).contains(toolContext.getInitialPoint().getRealPoint())) {
                    // The start point is the tail itself, not the press location, so the tail
                    // follows the cursor exactly.
                    startDragPoint = toolContext.getSelectedPaintable().getTailPoint(toolContext.getPaintInfo());
                    dragType = LinearLoadDragType.MODIFY_TAIL;
                }
                else {
                    // Projecting the press onto the head-to-tail line keeps the grab offset along
                    // the load, so the load does not jump sideways on the first move.
                    startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(),
                            toolContext.getSelectedPaintable().getTailPoint(toolContext.getPaintInfo()),
                            toolContext.getInitialPoint().getRealPoint());
                    dragType = LinearLoadDragType.MOVE_ALL;
                }
            }
            // The same head-placement rules are repeated in the drop, the wheel and the cursor
            // code, so a change to one copy must be made to all four to keep preview, cursor and
            // result in agreement.
            if (dragType == LinearLoadDragType.MOVE_ALL) {
                // New head = current head + (current mouse - start point); for example, head
                // (10,5), start (12,5) and mouse (15,7) give a head at (13,7).
                Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                        - startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(),
                        toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY()
                                + toolContext.getCurrentPoint().getRealPoint().getY());
                // Collects every project point whose selection bounds contain the candidate head,
                // to decide whether the head should attach to a point.
                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                    if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                        points.add(point);
                    }
                }
                // A single point hit puts the head exactly on that point, with no grid snapping;
                // two or more hits are ambiguous and fall to the last branch.
                if (points.size() == 1) {
                    currentLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
                }
                else if (points.isEmpty()) {
                    // With no point hit, segments under the head are collected the same way.
                    List2<Segment> segments = new SmartList<Segment>();
                    for (Segment segment : ProjectUtils.getProject().getSegments()) {
                        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                            segments.add(segment);
                        }
                    }
                    // With one segment hit, the head is snapped along the segment when grid
                    // snapping is on and Alt is not held, and then projected onto the segment, so
                    // it always ends on the segment.
                    if (segments.size() == 1) {
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                            currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                                    currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                        }
                        currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
                    }
                    else {
                        // Zero or several segments: the head stays free, or is snapped to the grid
                        // when snapping is on and Alt is not held.
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                            currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead,
                                    toolContext.getPaintInfo().getZoomFactor());
                        }
                    }
                }
                else {
                    // Several points under the head: no point is chosen, only grid snapping is
                    // applied.
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead,
                                toolContext.getPaintInfo().getZoomFactor());
                    }
                }
                // Stores the end point as the start point shifted by the head's displacement, so
                // paint can rebuild the snapped head as head - start + end.
                endDragPoint = new Point2D.Double(currentLocationOfHead.getX()
                        - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(), currentLocationOfHead.getY()
                        - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
            }
            else {
                // Tail mode snaps only to the grid; the tail does not attach to points or
                // segments.
                Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
                            toolContext.getPaintInfo().getZoomFactor());
                }
                endDragPoint = currentLocation;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processMouseDropped(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void processMouseDropped(ToolContext<RealLinearLoad> toolContext) {
        // The start point and drag type are copied before the fields are cleared, so the tool is
        // idle even when the method returns early, while the edit below can still use them.
        Point2D tempStartDragPoint = startDragPoint;
        endDragPoint = null;
        startDragPoint = null;
        LinearLoadDragType tempDragType = dragType;
        dragType = null;
        // A non-null lastDragPoint means this drag was a pan, so no edit is recorded and only the
        // pan state is reset.
        if (toolContext.getSelectedPaintable() == null || lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }
        lastDragPoint = null;
        // The final head is worked out again from the drop's own final point, with the same point,
        // segment and grid rules as the drag preview, instead of using endDragPoint.
        if (tempDragType == LinearLoadDragType.MOVE_ALL) {
            Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                    - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(),
                    toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY()
                            + toolContext.getFinalPoint().getRealPoint().getY());
            List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
            for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
                    points.add(point);
                }
            }
            if (points.size() == 1) {
                finalLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
            }
            else if (points.isEmpty()) {
                List2<Segment> segments = new SmartList<Segment>();
                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
                        segments.add(segment);
                    }
                }
                if (segments.size() == 1) {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead,
                                segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
                }
                else {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead,
                                toolContext.getPaintInfo().getZoomFactor());
                    }
                }
            }
            else {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead,
                            toolContext.getPaintInfo().getZoomFactor());
                }
            }
            // The edit is applied through doo and its result is handed to the undo manager, so the
            // move can be undone as one step.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new LinearLoadModificationEdit(toolContext.getSelectedPaintable(), ToolUtils
                            .getFormattedPoint(finalLocationOfHead)).doo());
        }
        else {
            // In tail mode the final position is the raw drop point, grid-snapped when snapping is
            // on and Alt is not held.
            Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo()
                        .getZoomFactor());
            }
            // Q is the head-to-tail distance in pixels divided by the project's linear load pixel
            // length and scaled by the largest absolute Q; for example, 2 units at zoom 50 is 100
            // pixels, and with a 100 pixel length this gives Q equal to that maximum. The angle is
            // converted from radians to degrees.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new LinearLoadTailModificationEdit(toolContext.getSelectedPaintable(), toolContext.getSelectedPaintable()
                            .getPoint().distance(finalLocation)
                            * toolContext.getPaintInfo().getZoomFactor()
                            / ProjectUtils.getProject().getLinearLoadPixelLength()
                            * LinearLoadUtils.getMaximumAbsoluteLinearQ(), Tools.getAbsoluteAngle(toolContext
                            .getSelectedPaintable().getPoint(), finalLocation)
                            * 180 / Math.PI).doo());
        }
        // Refreshes the whole main frame after the edit so every view shows the changed load.
        MainFrame.getMainFrame().updateAll();
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processMouseWheelMoved(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void processMouseWheelMoved(ToolContext<RealLinearLoad> toolContext) {
        // Negative rotation zooms in around the mouse by 1.1 per notch, so -2 gives a factor of
        // 1.21; positive rotation zooms out by the inverse factor around the centre of the paint
        // zone.
        if (toolContext.getWheelRotation() < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                    toolContext.getPoint().getComponentPoint());
        }
        else {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
                    new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
        // Zooming changes which real point lies under the mouse, so during a load drag
        // endDragPoint is recomputed from the new position with the same rules as
        // processMouseDragged, and the preview stays under the cursor.
        if (startDragPoint != null) {
            if (dragType == LinearLoadDragType.MOVE_ALL) {
                Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                        - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
                        toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY()
                                + toolContext.getPoint().getRealPoint().getY());
                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                    if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
                        points.add(point);
                    }
                }
                if (points.size() == 1) {
                    locationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
                }
                else if (points.isEmpty()) {
                    List2<Segment> segments = new SmartList<Segment>();
                    for (Segment segment : ProjectUtils.getProject().getSegments()) {
                        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
                            segments.add(segment);
                        }
                    }
                    if (segments.size() == 1) {
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                            locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), locationOfHead,
                                    segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                        }
                        locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
                    }
                    else {
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                            locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
                                    toolContext.getPaintInfo().getZoomFactor());
                        }
                    }
                }
                else {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
                                toolContext.getPaintInfo().getZoomFactor());
                    }
                }
                // The same start-offset encoding as in the drag handler, so paint sees a
                // consistent endDragPoint.
                endDragPoint = new Point2D.Double(locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX()
                        + startDragPoint.getX(), locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY()
                        + startDragPoint.getY());
            }
            else {
                // Tail mode again follows the mouse, with grid snapping only.
                Point2D location = toolContext.getPoint().getRealPoint();
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo()
                            .getZoomFactor());
                }
                endDragPoint = location;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processKeyEvent(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public boolean processKeyEvent(ToolContext<RealLinearLoad> toolContext) {
        // Key events can arrive before the main frame exists; returning false leaves them
        // unhandled.
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }
        // Only a plain Delete or Backspace press with no modifier keys and a selected load deletes
        // it; releases and modified keystrokes are ignored.
        if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
                && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
                && toolContext.getKeyEvent().getModifiers() == 0
                && toolContext.getSelectedPaintable() != null) {
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new LinearLoadDeletionEdit(toolContext.getSelectedPaintable()).doo());
            MainFrame.getMainFrame().updateAll();
            // The event is consumed and true is returned so that other handlers do not also act on
            // the same keystroke.
            toolContext.getKeyEvent().consume();
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#processSelection(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void processSelection(ToolContext<RealLinearLoad> toolContext) {
        // Selecting a load highlights the load node in the staging panel and shows that load's
        // property panel in place of the current one.
        MainFrame.getMainFrame().getStagingPanel().selectLoadNode(true);
        MainFrame.getMainFrame().setPropertyPanel(
                new UnconditionalPropertyPanelChangeAction(new LoadPropertyPanel(toolContext.getSelectedPaintable())));
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#getSelectablePaintables(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public RealLinearLoad[] getSelectablePaintables(ToolContext<RealLinearLoad> toolContext) {
        // The previously selected load keeps priority while the point is still inside its bounds,
        // so pressing on overlapping loads does not switch the selection to another load.
        if (toolContext.getPreviouslySelectedPaintable() != null
                && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(
                        toolContext.getPoint().getRealPoint())) {
            return new RealLinearLoad[] {toolContext.getPreviouslySelectedPaintable()};
        }
        // Otherwise every linear load of the project whose selection bounds contain the point is
        // returned; the array may be empty or hold several loads.
        List2<RealLinearLoad> linearLoads = new SmartList<RealLinearLoad>();
        for (RealLinearLoad linearLoad : ProjectUtils.getProject().getLoads(RealLinearLoad.class)) {
            if (linearLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                linearLoads.add(linearLoad);
            }
        }
        return linearLoads.toArray(new RealLinearLoad[linearLoads.size()]);
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#shouldRemainSelected(evrilio.talren.business.Paintable)
     */
    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // Any linear load stays selected with this tool; other paintables do not.
        return paintable instanceof RealLinearLoad;
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#shouldUpdateSelectionWhenStartingDrag()
     */
    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Ctrl held means the drag pans the view, so the selection must not change at the start of
        // the drag; in every other case, including before the main frame is initialized, it is
        // updated.
        if (MainFrame.isMainFrameInitialized()) {
            if (MainFrame.getMainFrame().isCtrlDown()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#paint(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public void paint(ToolContext<RealLinearLoad> toolContext) {
        // The mouse marker is drawn whether or not a drag is in progress; the drag preview is
        // added only afterwards.
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
        Point2D realCoordinates;
        // With no mouse position there is no marker and no info label.
        if (mousePosition == null) {
            realCoordinates = null;
        }
        else {
            realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(),
                    panelDimensions.width, panelDimensions.height);
            // The translucent red disk is drawn only when the zoom factor is above 2000, since
            // 0.001 times zoom must exceed 2.
            if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
                toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
                toolContext.getGraphics2D().fill(
                        new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999,
                                -realCoordinates.getY() - 0.0011899999999999999,
                                0.0023799999999999997, 0.0023799999999999997));
            }
        }
        // Without a load drag in progress there is no preview to draw.
        if (startDragPoint == null) {
            return;
        }
        // The preview line uses a dashed stroke of 6 on and 6 off.
        toolContext.getGraphics2D().setStroke(
                new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6, 6}, 0,
                        true, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);
        // The selected load is read from the paint info; it is assumed to be the load being
        // dragged.
        RealLinearLoad selectedLinearLoad = (RealLinearLoad) toolContext.getPaintInfo().getSelectedPaintable();
        // Dividing by the zoom keeps the head circle at 3.5 screen pixels whatever the zoom; at
        // zoom 10 the radius is 0.35 real units.
        double radius = 3.5 / toolContext.getPaintInfo().getZoomFactor();
        if (dragType == LinearLoadDragType.MOVE_ALL) {
            // Rebuilds the snapped head from endDragPoint (head - start + end) and negates Y,
            // because drawing space has Y opposite to real-world Y.
            Point2D newHead = new Point2D.Double(selectedLinearLoad.getPointX() - startDragPoint.getX() + endDragPoint.getX(),
                    -selectedLinearLoad.getPointY() + startDragPoint.getY() - endDragPoint.getY());
            // The tail offset turns Q back into a length: Q times pixel length over the largest Q
            // is in pixels, and dividing by zoom gives real units; the angle is converted from
            // degrees to radians, and the sine term is subtracted for the flipped Y.
            Point2D newTail = new Point2D.Double(newHead.getX()
                    + selectedLinearLoad.getQ() * ProjectUtils.getProject().getLinearLoadPixelLength()
                    / LinearLoadUtils.getMaximumAbsoluteLinearQ() / zoomFactor
                    * Math.cos(selectedLinearLoad.getAngle() / 180 * Math.PI), newHead.getY() - selectedLinearLoad.getQ()
                    * ProjectUtils.getProject().getLinearLoadPixelLength() / LinearLoadUtils.getMaximumAbsoluteLinearQ()
                    / zoomFactor * Math.sin(selectedLinearLoad.getAngle() / 180 * Math.PI));
            toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
            toolContext.getGraphics2D().setStroke(
                    new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
            toolContext.getGraphics2D().draw(
                    new Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
        }
        else {
            // In tail mode the head stays fixed and the dashed line runs to the new tail, with
            // both Y values negated for drawing.
            Point2D head = new Point2D.Double(selectedLinearLoad.getPointX(), -selectedLinearLoad.getPointY());
            Point2D newTail = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
            toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
        }
        // The Q and angle label is shown only while the tail is being modified and the mouse
        // position is known.
        if (realCoordinates != null && dragType == LinearLoadDragType.MODIFY_TAIL) {
            Font tempFont = toolContext.getGraphics2D().getFont();
            toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
            // Q is computed with the same formula as the tail edit in processMouseDropped, so the
            // label matches the value that will be stored.
            String info = "Q="
                    + PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject()).format(
                            selectedLinearLoad.getPoint().distance(endDragPoint) * toolContext.getPaintInfo().getZoomFactor()
                                    / ProjectUtils.getProject().getLinearLoadPixelLength()
                                    * LinearLoadUtils.getMaximumAbsoluteLinearQ()) + " "
                    + ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString();
            info += ", ";
            // The angle is shown in whole degrees, using the angle unit string of the project's
            // unit system.
            info += "A="
                    + GUIFactory.DECIMAL_FORMATTER_0.format(Tools.getAbsoluteAngle(selectedLinearLoad.getPoint(), endDragPoint)
                            * 180 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            // The label is offset 20 screen pixels right and down from the mouse, which is why 20
            // is divided by the zoom.
            toolContext.getGraphics2D().fill(
                    new AdaptiveFontShape(info, realCoordinates.getX() + 20d / toolContext.getPaintInfo().getZoomFactor(),
                            -realCoordinates.getY() + 20d / toolContext.getPaintInfo().getZoomFactor(), 8,
                            AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
            // Restores the previous font so later painting is not italic.
            toolContext.getGraphics2D().setFont(tempFont);
        }
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#getCursorImage(evrilio.talren.gui.tool.ToolContext)
     */
    @Override
    public BufferedImage getCursorImage(ToolContext<RealLinearLoad> toolContext) {
        // A pan in progress, or Ctrl held when no load drag has started, shows the move cursor
        // with the zoom layer.
        if ((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
                && startDragPoint == null) {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
        // During a load drag the cursor layers show where the head or tail would snap, using the
        // same order of tests as processMouseDragged.
        if (startDragPoint != null) {
            if (dragType == LinearLoadDragType.MOVE_ALL) {
                // Recomputes the candidate head from the current mouse point, as in
                // processMouseDragged, before grid snapping.
                Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                        - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
                        toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY()
                                + toolContext.getPoint().getRealPoint().getY());
                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
                    if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
                        points.add(point);
                    }
                }
                // One point under the head: the point layer shows it will attach to that point.
                if (points.size() == 1) {
                    return Image.getImage("move_cursor.png", "point_layered_cursor.png");
                }
                else if (points.isEmpty()) {
                    // No point hit, so segments are tested next, as in the drag handler.
                    List2<Segment> segments = new SmartList<Segment>();
                    for (Segment segment : ProjectUtils.getProject().getSegments()) {
                        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
                            segments.add(segment);
                        }
                    }
                    // One segment hit: the extra layer depends on whether the segment lies on a
                    // grid line and which snappable points are near.
                    if (segments.size() == 1) {
                        Segment segment = segments.getFirst();
                        // Grid layers are offered only when snapping is on and Alt is not held;
                        // otherwise only the segment layer is shown.
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                            double gridSize = ProjectUtils.getProject().getGridSize();
                            // A horizontal segment is on a grid line when both Y values agree
                            // within 0.001 and Y is a multiple of the grid size within 0.001; for
                            // grid 0.5 and Y 1.4999, Y % 0.5 is 0.4999, above 0.499, so it counts.
                            // Math.abs handles negative remainders.
                            if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
                                    && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment
                                            .getPoint1().getY()
                                            % gridSize) > gridSize - 0.001)) {
                                // On a horizontal grid line only crossings with vertical grid
                                // lines matter, so snappable points are filtered to those on the
                                // vertical grid.
                                SnappablePoint[] snappablePoints = Tools.arrayAmong(
                                        ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
                                            @Override
                                            public boolean shouldSelect(SnappablePoint t) {
                                                return t.isOnVerticalGrid();
                                            }
                                        });
                                for (SnappablePoint snappablePoint : snappablePoints) {
                                    if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
                                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                "grid_layered_cursor.png");
                                    }
                                }
                                // No crossing is near, so the head would only slide along the
                                // horizontal grid line.
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                        "horizontal_grid_layered_cursor.png");
                            }
                            else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
                                    && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment
                                            .getPoint1().getX()
                                            % gridSize) > gridSize - 0.001)) {
                                // The vertical case mirrors the horizontal one: only points on
                                // horizontal grid lines are kept.
                                SnappablePoint[] snappablePoints = Tools.arrayAmong(
                                        ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
                                            @Override
                                            public boolean shouldSelect(SnappablePoint t) {
                                                return t.isOnHorizontalGrid();
                                            }
                                        });
                                for (SnappablePoint snappablePoint : snappablePoints) {
                                    if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
                                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                "grid_layered_cursor.png");
                                    }
                                }
                                // No crossing is near, so the head stays on the vertical grid
                                // line.
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                        "vertical_grid_layered_cursor.png");
                            }
                            else {
                                // A segment not lying on a grid line: every snappable point near
                                // the head is collected.
                                SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
                                List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
                                for (SnappablePoint snappablePoint : snappablePoints) {
                                    if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
                                        nearSnappablePoints.add(snappablePoint);
                                    }
                                }
                                // No snappable point nearby means the head simply sits on the
                                // segment.
                                if (nearSnappablePoints.isEmpty()) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                                }
                                else if (nearSnappablePoints.size() == 1) {
                                    // One near point: its horizontal and vertical grid flags
                                    // choose between full grid, horizontal grid, vertical grid or
                                    // segment only.
                                    if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
                                        if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                    "grid_layered_cursor.png");
                                        }
                                        else {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                    "horizontal_grid_layered_cursor.png");
                                        }
                                    }
                                    else {
                                        if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                    "vertical_grid_layered_cursor.png");
                                        }
                                        else {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                                        }
                                    }
                                }
                                else {
                                    // Several near points: a linear scan picks the closest,
                                    // keeping the first one on equal distances, and its flags
                                    // choose the layer as in the one-point case.
                                    double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
                                    SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
                                    for (int i = 1; i < nearSnappablePoints.size(); i++) {
                                        SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                        double currentDistance = currentSnappablePoint.distance(locationOfHead);
                                        if (currentDistance < distance) {
                                            distance = currentDistance;
                                            nearestSnappablePoint = currentSnappablePoint;
                                        }
                                    }
                                    // Same four-way choice as for a single near point.
                                    if (nearestSnappablePoint.isOnHorizontalGrid()) {
                                        if (nearestSnappablePoint.isOnVerticalGrid()) {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                    "grid_layered_cursor.png");
                                        }
                                        else {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                    "horizontal_grid_layered_cursor.png");
                                        }
                                    }
                                    else {
                                        if (nearestSnappablePoint.isOnVerticalGrid()) {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png",
                                                    "vertical_grid_layered_cursor.png");
                                        }
                                        else {
                                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Snapping off or Alt held: only the segment layer is shown.
                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                        }
                    }
                    else if (!segments.isEmpty()) {
                        // Several segments under the head: the plural segments layer.
                        return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
                    }
                    else {
                        // No point and no segment: grid layers show whether the mouse is near grid
                        // lines, when snapping is active.
                        if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
                                && !MainFrame.getMainFrame().isAltDown()) {
                            // Index 0 goes with the horizontal grid layer and index 1 with the
                            // vertical one; both true gives the full grid layer.
                            boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext
                                    .getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
                            if (pointNearTheGrid[0]) {
                                if (pointNearTheGrid[1]) {
                                    return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                                }
                                else {
                                    return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                            }
                            else {
                                if (pointNearTheGrid[1]) {
                                    return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                                }
                                else {
                                    return Image.getImage("move_cursor.png");
                                }
                            }
                        }
                        else {
                            return Image.getImage("move_cursor.png");
                        }
                    }
                }
                else {
                    // Two or more points under the head: the plural points layer, no single point
                    // chosen.
                    return Image.getImage("move_cursor.png", "points_layered_cursor.png");
                }
            }
            else {
                // Tail mode: the cursor shows only grid proximity of the mouse, because the tail
                // snaps only to the grid.
                if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
                        && !MainFrame.getMainFrame().isAltDown()) {
                    boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint()
                            .getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
                    if (pointNearTheGrid[0]) {
                        if (pointNearTheGrid[1]) {
                            return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                        }
                        else {
                            return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                        }
                    }
                    else {
                        if (pointNearTheGrid[1]) {
                            return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                        }
                        else {
                            return Image.getImage("move_cursor.png");
                        }
                    }
                }
                else {
                    return Image.getImage("move_cursor.png");
                }
            }
        }
        else {
            // Idle: the cursor previews what a press would grab, by hit-testing loads with the
            // same rules used for selection.
            RealLinearLoad[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true)
                    .buildForGetSelectablePaintables());
            // One load under the mouse: a tail hit shows the tail layer, any other hit shows the
            // whole-load move layer, matching how processMouseDragged chooses the drag type.
            if (selectablePaintables.length == 1) {
                if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), LinearLoadSelectionType.JUST_THE_TAIL)
                        .contains(toolContext.getPoint().getRealPoint())) {
                    return Image.getImage("move_cursor.png", "linear_load_tail_move_layered_cursor.png");
                }
                else {
                    return Image.getImage("move_cursor.png", "linear_load_move_layered_cursor.png");
                }
            }
            else if (selectablePaintables.length >= 2) {
                // Several loads under the mouse: the plural linear loads layer.
                return Image.getImage("move_cursor.png", "linear_loads_layered_cursor.png");
            }
            else {
                // Nothing under the mouse: the plain move cursor.
                return Image.getImage("move_cursor.png");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#getHelpString()
     */
    @Override
    public String getHelpString() {
        return "";
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#getIcon()
     */
    @Override
    public ImageIcon getIcon() {
        // Toolbar icon for this tool.
        return Image.getIcon("move_linear_load_icon.png");
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#getTooltip()
     */
    @Override
    public String getTooltip() {
        // Tooltip text is looked up in the label resources by key.
        return Resource.getLabel("outil_modification_charge_lineaire_tip");
    }

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#load()
     */
    @Override
    public void load() {}

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#unload()
     */
    @Override
    public void unload() {}

    /*
     * (non-Javadoc)
     * @see evrilio.talren.gui.tool.Tool#equals(evrilio.talren.gui.tool.Tool)
     */
    @Override
    public boolean equals(Tool<?> anotherTool) {
        // Equality depends only on type, so any two instances of this tool count as equal.
        return anotherTool instanceof LinearLoadModificationTool;
    }

}
