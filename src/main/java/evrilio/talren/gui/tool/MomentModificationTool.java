/*
 * Implements the interactive tool for moving RealMoment loads on the graphical panel: dragging a
 * selected moment previews its new head position, and releasing commits the move as an undoable
 * MomentModificationEdit. Dragging with nothing selected, or with Ctrl held before a moment drag
 * has started, pans the view instead, tracked through lastDragPoint. processMouseDragged,
 * processMouseWheelMoved, paint and getCursorImage share startDragPoint and endDragPoint and run
 * the same snapping order: a single project point wins, then a single segment, then the grid when
 * snapping is on and Alt is not held. processMouseDropped clears all three fields before doing
 * anything else, so each drag starts from a clean state. Delete or Backspace removes the selected
 * moment through MomentDeletionEdit.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.MomentDeletionEdit;
import evrilio.talren.gui.undo.MomentModificationEdit;

public class MomentModificationTool implements Tool<RealMoment> {
//------------------------Attributes------------------------

    private Point2D startDragPoint, endDragPoint = null;
    /**
     * Component-pixel position of the previous pan step, non-null only while panning;
     * processMouseDropped relies on this to tell a pan from a moment move and skip the edit.
     */
    private java.awt.Point lastDragPoint;

//------------------------Constructor------------------------  

    /** Creates a new instance of MomentModificationTool */
    public MomentModificationTool() {
        startDragPoint = null;
        lastDragPoint = null;
    }

//------------------------Event processing------------------------  

    public void processMouseClicked(ToolContext<RealMoment> toolContext) {
        //don't do anything here
        return;
    }

    /**
     * Double and right clicks do nothing: moving happens only through drag and drop, and deleting
     * through processKeyEvent.
     */
    public void processMouseDoubleClicked(ToolContext<RealMoment> toolContext) {
        return;
    }

    public void processMouseRightClicked(ToolContext<RealMoment> toolContext) {
        return;
    }

    /**
     * Synchronized because it writes the drag fields that paint, the wheel handler and
     * getCursorImage read.
     */
    public synchronized void processMouseDragged(ToolContext<RealMoment> toolContext) {
        // Panning is chosen when no moment is selected or Ctrl is held, but only while
        // startDragPoint is null, so pressing Ctrl in the middle of a moment move does not switch
        // to panning.
        if ((toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null) {    //si le drag n'est pré_existant
            if (lastDragPoint == null) {
                // On the first pan step the delta is measured from the press point, so the
                // movement made before the first event is not lost.
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }
            // The pixel delta is divided by the zoom factor to get real units; for example a 100
            // px move at zoom 50 translates the view by 2 units.
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
            // Keeping the latest point makes each translate incremental; without it every event
            // would re-apply the whole movement since the press.
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        } else {
            if (startDragPoint == null) {               //si la case est vide et qu'il n'y a pas de drag pré_existant
                // Captured once per move; the later events reuse it as the reference, and the
                // moment itself is not moved until the drop.
                startDragPoint = toolContext.getSelectedPaintable().getPoint();
            }
            // The head is the moment's point plus the cursor's real position minus startDragPoint;
            // while the moment's point still equals startDragPoint this is simply the cursor
            // position, e.g. moment (2,3), start (2,3), cursor (4,1) gives head (4,1).
            Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(),
                toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());
            // Every project point whose selection bounds contain the head is collected, because
            // the count decides the snapping: exactly one, none, or several.
            List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
            for (evrilio.talren.business.Point p : ProjectUtils.getProject().getPoints()) {
                if (p.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                    points.add(p);
                }
            }
            //si le curseur est sur des points, utilise la position de ces points:
            if (points.size() == 1) {
                // A single hit point gives its exact location, overriding grid snapping.
                currentLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
            //si l'endroit n'est sur aucun point, verifie si le curseur est sur un/plusieurs segment(s) (et n'est sur aucun point):
            } else if (points.isEmpty()) {
                // Segments are checked only when no point was hit, so points take priority over
                // segments.
                List2<Segment> segments = new SmartList<Segment>();
                for (Segment s : ProjectUtils.getProject().getSegments()) {
                    if (s.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                        segments.add(s);
                    }
                }
                //if the cursor is on segment(s) (and no points), set currentLocationOfHead to appropriate location:
                //si le curseur est sur un seul segment (et n'est sur aucun point), utilise le point correspondant
                if (segments.size() == 1) {
                    // Alt held disables grid snapping for this event; the same test guards every
                    // snapping call in this class.
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    // The nearest point is taken after the optional grid snap, so the result
                    // always lies on the segment even if the grid position does not.
                    currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
                    //si le curseur est sur plusieurs segments (et n'est sur aucun point), snap au grid ou utilise le point exact
                } else {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        // Zero or several segments are treated like open space: only the grid can
                        // move the head.
                        currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
                    }
                }
            //si le curseur est sur plusieurs points, snap to grid si c'est set:
            } else {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    // Several overlapping points are ambiguous, so none of them is used and the
                    // head falls back to the grid.
                    currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
                }
            }
            // endDragPoint is the head with the moment's offset from startDragPoint removed again;
            // with a zero offset it equals the head.
            endDragPoint = new Point2D.Double((currentLocationOfHead.getX() - (toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX())),
                (currentLocationOfHead.getY() - (toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY())));
        }
    }

    public void processMouseDropped(ToolContext<RealMoment> toolContext) {
        // The start point is copied before the fields are cleared, so all state is reset even when
        // the method returns early.
        Point2D tempStartDragPoint = startDragPoint;
        endDragPoint = null;
        startDragPoint = null;
        // A drop ending a pan, or with nothing selected, produces no edit.
        if (toolContext.getSelectedPaintable() == null || lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }
        lastDragPoint = null;
        // Same head formula as in processMouseDragged, but using the final mouse point, and the
        // snapping below repeats the drag logic so the committed position matches the last
        // preview.
        Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(),
            toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());
        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point p : ProjectUtils.getProject().getPoints()) {
            if (p.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
                points.add(p);
            }
        }
        //si le curseur est sur des points, utilise la position de ces points:
        if (points.size() == 1) {
            finalLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
        //si l'endroit n'est sur aucun point, verifie si le curseur est sur un/plusieurs segment(s) (et n'est sur aucun point):
        } else if (points.isEmpty()) {
            List2<Segment> segments = new SmartList<Segment>();
            for (Segment s : ProjectUtils.getProject().getSegments()) {
                if (s.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
                    segments.add(s);
                }
            }
            //if the cursor is on segment(s) (and no points), set finalLocationOfHead to appropriate location:
            //si le curseur est sur un seul segment (et n'est sur aucun point), utilise le point correspondant
            if (segments.size() == 1) {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                }
                finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
                //si le curseur est sur plusieurs segments (et n'est sur aucun point), snap au grid ou utilise le point exact
            } else {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
                }
            }
        //si le curseur est sur plusieurs points, snap to grid si c'est set:
        } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
            }
        }
        // doo() applies the move and its result is what gets registered with the undo manager; the
        // location goes through ToolUtils.getFormattedPoint before being stored, and updateAll
        // then refreshes the views.
        MainFrame.getMainFrame().getUndoManager().addEdit(new MomentModificationEdit(toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * A negative rotation zooms in by 1.1 per notch around the cursor, a positive one zooms out
     * around the panel centre; for example -2 gives a factor 1.21 and 3 gives 1/1.331, about
     * 0.751.
     */
    public void processMouseWheelMoved(ToolContext<RealMoment> toolContext) {
        if (toolContext.getWheelRotation() < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        } else {
            java.awt.Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1. / Math.pow(1.1, toolContext.getWheelRotation()),
                new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
        }
        // During a moment move the target is recomputed because zooming changes the selection
        // bounds and the snapping tolerance, both of which depend on the paint info and zoom
        // factor.
        if (startDragPoint != null) {
            // Uses the wheel event's position, as there is no current drag point for this event.
            Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
                toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
            List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
            for (evrilio.talren.business.Point p : ProjectUtils.getProject().getPoints()) {
                if (p.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                    points.add(p);
                }
            }
            //si le curseur est sur des points, utilise la position de ces points:
            if (points.size() == 1) {
                currentLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
            //si l'endroit n'est sur aucun point, verifie si le curseur est sur un/plusieurs segment(s) (et n'est sur aucun point):
            } else if (points.isEmpty()) {
                List2<Segment> segments = new SmartList<Segment>();
                for (Segment s : ProjectUtils.getProject().getSegments()) {
                    if (s.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                        segments.add(s);
                    }
                }
                //if the cursor is on segment(s) (and no points), set currentLocationOfHead to appropriate location:
                //si le curseur est sur un seul segment (et n'est sur aucun point), utilise le point correspondant
                if (segments.size() == 1) {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
                //si le curseur est sur plusieurs segments (et n'est sur aucun point), snap au grid ou utilise le point exact
                } else {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
                    }
                }
            //si le curseur est sur plusieurs points, snap to grid si c'est set:
            } else {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
                }
            }
            // Same conversion from head to endDragPoint as in processMouseDragged, so paint shows
            // the target that matches the new zoom.
            endDragPoint = new Point2D.Double(currentLocationOfHead.getX() - (toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX()),
                (currentLocationOfHead.getY() - (toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY())));
        }
    }

    /**
     * Returns true only when it handled and consumed the key, so the caller can let other handlers
     * process any other key.
     */
    @Override
    public boolean processKeyEvent(ToolContext<RealMoment> toolContext) {
        // Guard so MainFrame is not used before it exists.
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }
        // Requires a key press with no modifier at all; for example Shift+Delete or a key release
        // is ignored.
        if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE ||
            toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) &&
            toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED &&
            toolContext.getKeyEvent().getModifiers() == 0) {
            if (toolContext.getSelectedPaintable() != null) {
                MainFrame.getMainFrame().getUndoManager().addEdit(new MomentDeletionEdit(toolContext.getSelectedPaintable()).doo());
                MainFrame.getMainFrame().updateAll();
                // Consuming the event keeps the same key press from being handled again elsewhere.
                toolContext.getKeyEvent().consume();
                return true;
            }
        }
        return false;
    }

    /**
     * Selecting a moment selects the load node in the staging panel and replaces the property
     * panel with one for the selected moment.
     */
    public void processSelection(ToolContext<RealMoment> toolContext) {
        MainFrame.getMainFrame().getStagingPanel().selectLoadNode(true);
        MainFrame.getMainFrame().setPropertyPanel(new evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction(
            new evrilio.talren.gui.propertypanel.LoadPropertyPanel(toolContext.getSelectedPaintable())));
    }

    public RealMoment[] getSelectablePaintables(ToolContext<RealMoment> toolContext) {
        // If the previously selected moment is still under the cursor it is returned alone, so
        // clicking on stacked moments keeps the current one instead of switching.
        if (toolContext.getPreviouslySelectedPaintable() != null &&
            toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            return new RealMoment[]{toolContext.getPreviouslySelectedPaintable()};
        }
        List2<RealMoment> moments = new SmartList<RealMoment>();
        // Otherwise every moment whose selection bounds contain the cursor is returned in project
        // order; the array is empty when the cursor is over none.
        for (RealMoment m : ProjectUtils.getProject().getLoads(RealMoment.class)) {
            if (m.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                moments.add(m);
            }
        }
        return moments.toArray(new RealMoment[moments.size()]);
    }

    /**
     * Selection survives only while the selected object is a RealMoment.
     */
    public boolean shouldRemainSelected(Paintable selectedPaintable) {
        return selectedPaintable instanceof RealMoment;
    }

    /**
     * With Ctrl held the selection is kept unchanged when a drag starts, which lets Ctrl-drag pan
     * without selecting the moment under the cursor; before MainFrame exists it returns true.
     */
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }
        if (MainFrame.getMainFrame().isCtrlDown()) {
            return false;
        }
        return true;
    }

    public void paint(ToolContext<RealMoment> toolContext) {
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        java.awt.Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
        // Despite its name, this holds the cursor converted to real coordinates; no snapping is
        // applied here.
        Point2D closestPointOnGrid = null;
        if (mousePosition != null) {
            closestPointOnGrid = evrilio.talren.gui.Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(),
                panelDimensions.width, panelDimensions.height);
            // The red marker is drawn only when the zoom factor exceeds 2000, since 0.001 times
            // zoom must exceed 2.
            if (0.001 * zoomFactor > 2) {
                toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(java.awt.Color.RED, 20));
                // The y coordinate is negated because drawing space has y inverted relative to
                // real coordinates, as in the preview circle below; the ellipse is centred on the
                // cursor.
                toolContext.getGraphics2D().fill(new java.awt.geom.Ellipse2D.Double(closestPointOnGrid.getX() - 0.0011899999999999999, -closestPointOnGrid.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
            }
        }
        // The preview circle is drawn only during a moment move.
        if (startDragPoint == null) {
            return;
        }
        toolContext.getGraphics2D().setColor(java.awt.Color.GRAY);
        RealMoment moment = (RealMoment) toolContext.getPaintInfo().getSelectedPaintable();
        // A 3.5 pixel radius converted into real units so the circle keeps the same screen size;
        // for example at zoom 70 the radius is 0.05.
        double radius = 3.5 / toolContext.getPaintInfo().getZoomFactor();
        // The new head is the moment's point shifted by endDragPoint minus startDragPoint, with y
        // negated for drawing; for example moment (1,2), start (1,2), end (3,5) gives (3,-5).
        Point2D newHead = new Point2D.Double(moment.getPointX() - startDragPoint.getX() + endDragPoint.getX(), -moment.getPointY() + startDragPoint.getY() - endDragPoint.getY());
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8F, 0, 2, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().draw(new java.awt.geom.Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, radius * 2, radius * 2));
    }

    public java.awt.image.BufferedImage getCursorImage(ToolContext<RealMoment> toolContext) {
        // Move cursors are shown unless a pan is under way or Ctrl is held, but a moment move in
        // progress always gets move cursors even with Ctrl held; a pan falls through to the zoom
        // overlay at the end.
        if (!(lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) {   //si pas dans une fenetre de zoom et pas drag ou drop translation
            if (startDragPoint == null) {    //just_clicked
                // Before a move starts, the overlay tells how many moments are under the cursor:
                // one, several, or none for the plain cursor.
                RealMoment[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
                if (selectablePaintables.length == 1) {
                    return Image.getImage("move_cursor.png", "moment_move_layered_cursor.png");
                }
                if (selectablePaintables.length >= 2) {
                    return Image.getImage("move_cursor.png", "moments_layered_cursor.png");
                }
                return Image.getImage("move_cursor.png");
            }
            // During a move the overlay reports what the head would snap to, using the same head
            // formula and the same point, segment, grid order as processMouseDragged.
            Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
                toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
            List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
            for (evrilio.talren.business.Point p : ProjectUtils.getProject().getPoints()) {
                if (p.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                    points.add(p);
                }
            }
            if (points.size() == 1) {
                return Image.getImage("move_cursor.png", "point_layered_cursor.png");
            }
            if (points.isEmpty()) {
                List2<Segment> segments = new SmartList<Segment>();
                for (Segment s : ProjectUtils.getProject().getSegments()) {
                    if (s.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
                        segments.add(s);
                    }
                }
                // A single segment gets grid overlays only when grid snapping is active; otherwise
                // the plain segment overlay is returned below.
                if (segments.size() == 1) {
                    final Segment seg = segments.getFirst();
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        double gridSize = ProjectUtils.getProject().getGridSize();
                        // The segment counts as lying on a horizontal grid line when both ends
                        // share y within 0.001 and y is within 0.001 of a grid multiple; Math.abs
                        // handles negative y, since % keeps the sign. For example with grid 0.5, y
                        // 0.9997 gives a remainder of 0.4997, above 0.499, so it is on the grid.
                        if (Tools.areApproximatelyEqual(seg.getPoint1().getY(), seg.getPoint2().getY(), 0.001) &&
                            (Math.abs(seg.getPoint1().getY() % gridSize) < 0.001 || Math.abs(seg.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
                            // On such a segment, snappable points on a vertical grid line are grid
                            // crossings; being near one shows the full grid overlay, otherwise the
                            // horizontal overlay.
                            SnappablePoint[] verticalPoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(seg),
                            new Selector<SnappablePoint>() {

                                @Override
                                public boolean shouldSelect(SnappablePoint t) {
                                    return t.isOnVerticalGrid();
                                }
                            });
                            for (SnappablePoint p : verticalPoints) {
                                if (p.isNear(currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }   //if it was not near any of the points, it means it is on a horizontal segment
                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        } else if (Tools.areApproximatelyEqual(seg.getPoint1().getX(), seg.getPoint2().getX(), 0.001) &&
                            (Math.abs(seg.getPoint1().getX() % gridSize) < 0.001 || Math.abs(seg.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
                            // Mirror case for a segment lying on a vertical grid line, using
                            // points on horizontal grid lines as the crossings.
                            SnappablePoint[] horizontalPoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(seg),
                            new Selector<SnappablePoint>() {

                                @Override
                                public boolean shouldSelect(SnappablePoint t) {
                                    return t.isOnHorizontalGrid();
                                }
                            });
                            for (SnappablePoint p : horizontalPoints) {
                                if (p.isNear(currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }   //if it was not near any of the points, it means it is on a vertical segment
                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        } else {
                            // For any other segment, only the snappable points near the head are
                            // considered; with none, the plain segment overlay is shown.
                            SnappablePoint[] points2 = ToolUtils.getAllSnappablePoints(seg);
                            List2<SnappablePoint> snappablePoints = new SmartList<SnappablePoint>();
                            for (SnappablePoint p : points2) {
                                if (p.isNear(currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
                                    snappablePoints.add(p);
                                }
                            }
                            if (snappablePoints.isEmpty()) {
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                            }
                            if (snappablePoints.size() == 1) {
                                // A point on both grid directions shows the full grid overlay, on
                                // one direction the matching partial overlay.
                                if (snappablePoints.getFirst().isOnHorizontalGrid()) {
                                    if (snappablePoints.getFirst().isOnVerticalGrid()) {
                                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    }
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                                if (snappablePoints.getFirst().isOnVerticalGrid()) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                }
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                            }
                            // With several candidates the closest to the head decides the overlay;
                            // on equal distances the earliest one is kept because the comparison
                            // is strict.
                            double min = snappablePoints.getFirst().distance(currentLocationOfHead);
                            SnappablePoint p = snappablePoints.getFirst();
                            for (int i = 1; i < snappablePoints.size(); i++) {
                                SnappablePoint nextPoint = snappablePoints.get(i);
                                double distance = nextPoint.distance(currentLocationOfHead);
                                if (distance < min) {
                                    min = distance;
                                    p = nextPoint;
                                }
                            }
                            if (p.isOnHorizontalGrid()) {
                                if (p.isOnVerticalGrid()) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                            }
                            if (p.isOnVerticalGrid()) {
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            }
                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                        }
                    }
                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                } else if (!segments.isEmpty()) {
                    // Several segments and no point: the multiple segments overlay, with no
                    // snapping hint.
                    return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
                }
                // Over open space the grid hint is based on the raw cursor position rather than
                // the head; element 0 of the result selects the horizontal overlay and element 1
                // the vertical one, both together the full grid overlay.
                if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                    boolean[] isPointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
                    if (isPointNearTheGrid[0]) {
                        if (isPointNearTheGrid[1]) {
                            return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                        }
                        return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                    }
                    if (isPointNearTheGrid[1]) {
                        return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                    }
                    return Image.getImage("move_cursor.png");
                }
                return Image.getImage("move_cursor.png");
            }
            // Several points under the head give the multiple points overlay.
            return Image.getImage("move_cursor.png", "points_layered_cursor.png");
        }
        return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    public ImageIcon getIcon() {
        // Icon for the tool button, built from a single image name.
        return Image.getIcon(new String[]{"move_moment_icon.png"});
    }

    public String getTooltip() {
        // Tooltip text comes from the resource bundle key, so it follows the application language.
        return Resource.getLabel("outil_modification_moment_tip");
    }

    /**
     * Any two instances of this tool compare equal, since the tool keeps no configuration; this is
     * an overload taking Tool<?>, so it is picked only when the argument's static type is a Tool.
     */
    public boolean equals(Tool<?> otherTool) {
        if (!(otherTool instanceof MomentModificationTool)) {
            return false;
        }
        return true;
    }

    /**
     * Nothing to prepare on load: the only state is the drag fields, which processMouseDropped
     * resets.
     */
    public void load() {
    }

    public void unload() {
    }

    /**
     * This tool provides no help text and returns an empty string.
     */
    public String getHelpString() {
        return "";
    }
}
