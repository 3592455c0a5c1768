/*
 * Base class for tools that click on the drawing to build an edit at a location, while dragging
 * pans the view and the wheel zooms it. processMouseClicked resolves the clicked location. A
 * single point under the cursor gives that point's location. A single segment gives the nearest
 * point on that segment, after optional grid snapping. Otherwise the location goes to the grid
 * when snapping is on and Alt is up. Subclasses turn the location into a TalrenEdit through
 * getEdit, which is executed and pushed to the undo manager. getCursorImage repeats the same hit
 * tests to pick layered cursor images. The drag and cursor methods share lastDragPoint, and load
 * sets lastLoadTime for click suppression.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import evrilio.common.List2;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.TalrenEdit;

public abstract class AbstractPoint2DModificationTool implements Tool<NullPaintable> {

    /**
     * Component-space position of the previous drag event. It is null when no drag is in progress;
     * while it is non-null the cursor shows move and zoom.
     */
    private Point lastDragPoint = null;
    /**
     * Set at construction and by load; clicks arriving within 400 ms of it are ignored.
     */
    private long lastLoadTime = System.currentTimeMillis();


    protected AbstractPoint2DModificationTool() {}


    @Override
    public void processMouseClicked(ToolContext<NullPaintable> toolContext) {

        long nowTime = System.currentTimeMillis();

        // Example: load at t=1000 ms and a click at t=1300 ms gives 300 < 400, so the click is
        // dropped. A click at t=1400 ms is processed.
        if (nowTime - lastLoadTime < 400) {

            return;

        }

        // Hit tests run in real (model) coordinates, not component pixels.
        Point2D location = toolContext.getPoint().getRealPoint();
        List2<evrilio.talren.business.Point> points = new SmartList();

        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {

            if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {

                points.add(point);

            }

        }

        // Exactly one point under the cursor: its own location is used as is, with no grid
        // snapping.
        if (points.size() == 1) {

            location = (points.getFirst() == null) ? null : points.getFirst().getLocation();

        }
        else if (points.isEmpty()) {

            List2<Segment> segments = new SmartList();

            for (Segment segment : ProjectUtils.getProject().getSegments()) {

                if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {

                    segments.add(segment);

                }

            }

            // Zero or several segments are treated like empty space: only grid snapping applies.
            if (segments.size() != 1) {

                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

                    location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());

                }

            }
            else {

                // Snapping happens first. The result is then projected with getNearestPointOf, so
                // the final location lies on the segment even when snapping is off or Alt is held.
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

                    location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

                }

                location = segments.getFirst().getNearestPointOf(location);

            }

        }
        else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

            // Several overlapping points: none is chosen; the raw location is only snapped to the
            // grid.
            location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());

        }

        // A null edit means the subclass declined, and the click has no effect.
        TalrenEdit edit = getEdit(location);

        if (edit != null) {

            // The value returned by doo is what enters the undo history; updateAll then refreshes
            // the frame.
            MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
            MainFrame.getMainFrame().updateAll();

            // Only after a successful edit may a subclass switch tools. The default null keeps
            // this tool selected.
            Class<? extends Tool<?>> toolClass = getToolClassToSelectAfterEdit();

            if (toolClass != null) {

                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(toolClass);

            }

        }

    }


    @Override
    public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {}


    @Override
    public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {

        // A right click behaves like a left click through a context rebuilt for
        // processMouseClicked.
        processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());

    }


    /**
     * Pans by the component-space distance moved since the last drag event, divided by zoom. The
     * first event of a drag measures from the initial point. Example: at zoom 2, a move from x=100
     * to x=140 translates by 20 in x.
     */
    @Override
    public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {

        if (lastDragPoint == null) {

            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();

        }

        MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());

        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();

    }


    @Override
    public void processMouseDropped(ToolContext<NullPaintable> toolContext) {

        // Resetting here makes the next drag start from its own initial point and returns the
        // cursor to drawing mode.
        lastDragPoint = null;

    }


    /**
     * A negative rotation n zooms in by 1.1^|n| around the mouse, so -2 gives 1.21. Zero or a
     * positive rotation zooms out by 1/1.1^n around the paint zone centre, so 3 gives about 0.751
     * and 0 gives 1.0.
     */
    @Override
    public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {

        if (toolContext.getWheelRotation() < 0) {

            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());

        }
        else {

            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();

            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0d / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));

        }

    }


    @Override
    public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {

        // Key events are never consumed by this tool.
        return false;

    }


    @Override
    public void processSelection(ToolContext<NullPaintable> toolContext) {}


    @Override
    public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {

        // Nothing is selectable with this tool, so selection handling stays empty.
        return new NullPaintable[0];

    }


    @Override
    public boolean shouldRemainSelected(Paintable paintable) {

        return false;

    }


    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {

        return false;

    }


    @Override
    public void paint(ToolContext<NullPaintable> toolContext) {}


    /**
     * Picks a draw cursor layered with what a click would hit: a point, one or several segments,
     * several points, and grid indicators when snapping applies.
     */
    @Override
    public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {

        // During a drag, or with Ctrl held once the main frame exists, the move and zoom cursor is
        // shown instead.
        if ((lastDragPoint == null) && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) {

            List2<evrilio.talren.business.Point> points = new SmartList();

            for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {

                if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {

                    points.add(point);

                }

            }

            if (points.size() == 1) {

                return Image.getImage("draw_cursor.png", "point_layered_cursor.png");

            }
            else if (points.isEmpty()) {

                List2<Segment> segments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {

                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {

                        segments.add(segment);

                    }

                }

                if (segments.size() == 1) {

                    Segment segment = segments.getFirst();

                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

                        double gridSize = ProjectUtils.getProject().getGridSize();

                        // Horizontal segment (end Y values within 1e-3) lying on a grid line: Y
                        // modulo the grid size is within 1e-3 of 0 or of the grid size. Example: a
                        // grid of 0.5 and y = 1.9996 gives a remainder of 0.4996 > 0.499, so it
                        // counts. Math.abs covers negative remainders.
                        if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1.0e-3d) && ((Math.abs(segment.getPoint1().getY() % gridSize) < 1.0e-3d) || (Math.abs((segment.getPoint1().getY() % gridSize)) > (gridSize - 1.0e-3d)))) {

                            // On a horizontal grid-line segment, only snappable points on vertical
                            // grid lines matter. Being near one shows the full grid overlay;
                            // otherwise the horizontal grid overlay is shown.
                            SnappablePoint[]      snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {

                                @Override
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
                        else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1.0e-3d) && ((Math.abs(segment.getPoint1().getX() % gridSize) < 1.0e-3d) || (Math.abs((segment.getPoint1().getX() % gridSize)) > (gridSize - 1.0e-3d)))) {

                            // Mirror case for a vertical segment on a grid line, keeping only
                            // points on horizontal grid lines.
                            SnappablePoint[]      snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {

                                @Override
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
                        else {

                            // Any other segment: every snappable point near the cursor is
                            // collected, and the overlay follows the grid flags of the chosen one.
                            SnappablePoint[]      snappablePoints = ToolUtils.getAllSnappablePoints(segment);
                            List2<SnappablePoint> nearSnappablePoints = new SmartList();

                            for (SnappablePoint snappablePoint : snappablePoints) {

                                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {

                                    nearSnappablePoints.add(snappablePoint);

                                }

                            }

                            if (nearSnappablePoints.isEmpty()) {

                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

                            }
                            else if (nearSnappablePoints.size() == 1) {

                                if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {

                                    if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");

                                    }
                                    else {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");

                                    }

                                }
                                else {

                                    if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");

                                    }
                                    else {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

                                    }

                                }

                            }
                            else {

                                // With several near points, the closest one wins. Strict < keeps
                                // the earlier point on a tie.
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

                                if (nearestSnappablePoint.isOnHorizontalGrid()) {

                                    if (nearestSnappablePoint.isOnVerticalGrid()) {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");

                                    }
                                    else {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");

                                    }

                                }
                                else {

                                    if (nearestSnappablePoint.isOnVerticalGrid()) {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");

                                    }
                                    else {

                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

                                    }

                                }

                            }

                        }

                    }
                    else {

                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

                    }

                }
                else if (!segments.isEmpty()) {

                    // Several segments under the cursor: a plural segment overlay, with no grid
                    // indication.
                    return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");

                }
                else {

                    // Empty space: the grid overlay is shown only when snapping applies and the
                    // main frame exists.
                    if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {

                        // Element 0 selects the horizontal overlay and element 1 the vertical one;
                        // both true gives the full grid overlay.
                        boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());

                        if (pointNearTheGrid[0]) {

                            if (pointNearTheGrid[1]) {

                                return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");

                            }
                            else {

                                return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");

                            }

                        }
                        else {

                            if (pointNearTheGrid[1]) {

                                return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");

                            }
                            else {

                                return Image.getImage("draw_cursor.png");

                            }

                        }

                    }
                    else {

                        return Image.getImage("draw_cursor.png");

                    }

                }

            }
            else {

                // Several points under the cursor: a plural point overlay.
                return Image.getImage("draw_cursor.png", "points_layered_cursor.png");

            }

        }
        else {

            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

        }

    }


    /**
     * Equality compares only the exact runtime class, so any two instances of the same subclass
     * are equal, whatever their state.
     */
    @Override
    public boolean equals(Tool<?> anotherTool) {

        if (anotherTool == null) {

            return false;

        }

        return anotherTool.getClass().equals(getClass());

    }


    @Override
    public void load() {

        // Restarting the timer here makes processMouseClicked ignore clicks for 400 ms after the
        // tool is loaded.
        lastLoadTime = System.currentTimeMillis();

    }


    @Override
    public void unload() {}


    /**
     * Builds the edit for the resolved location; returning null cancels the click.
     */
    protected abstract TalrenEdit getEdit(Point2D location);


    protected Class<? extends Tool<?>> getToolClassToSelectAfterEdit() {

        return null;

    }

}
