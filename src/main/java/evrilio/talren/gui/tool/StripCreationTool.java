/*
 * Lets the user create strip reinforcements on the graphical panel. A double-click adds a strip of
 * length 5 at the cursor, and a drag draws one from the press point to the release point, which
 * sets its length and angle. The start point locks onto a segment when exactly one segment lies
 * under the cursor, and otherwise it snaps to the grid unless Alt is held. A drag that begins with
 * Ctrl held pans the view instead. lastDragPoint tracks panning; startDragPoint and endDragPoint
 * hold the drawing preview, which drag, drop, wheel, paint and cursor code all read and update.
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
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StripUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.StripAdditionEdit;
import evrilio.talren.gui.undo.StripDeletionEdit;

public class StripCreationTool implements Tool<RealStrip>
{

    /**
     * Component-space point of the previous pan step; non-null only while a pan drag is in
     * progress, and reset to null on drop.
     */
    private Point lastDragPoint;
    /**
     * Real-space anchor of the strip being drawn, fixed on the first non-pan drag event; null
     * means no drawing drag is under way, which paint and the cursor logic rely on.
     */
    private Point2D startDragPoint;
    /**
     * Latest end of the drawing preview, refreshed on drag and on wheel; it is set in the same
     * drag call that sets startDragPoint, so paint can read it whenever the anchor is non-null.
     */
    private Point2D endDragPoint = null;

    public StripCreationTool()
    {
        startDragPoint = null;
        lastDragPoint = null;
    }

    @Override
    public void processMouseClicked(final ToolContext<RealStrip> toolContext)
    {
    }

    @Override
    public void processMouseDoubleClicked(final ToolContext<RealStrip> toolContext)
    {
        // A double-click only creates a strip when nothing is selected.
        if (toolContext.getSelectedPaintable() != null)
        {
            return;
        }

        Point2D location = toolContext.getPoint().getRealPoint();
        // Gathers every segment whose selection bounds contain the click; only exactly one hit
        // lets the point lock onto a segment.
        List2<Segment> segments = new SmartList<>();
        for (Segment segment : ProjectUtils.getProject().getSegments())
        {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
            {
                segments.add(segment);
            }
        }

        // With zero or several hits only grid snapping applies. With one hit the point is snapped
        // along the segment and then projected with getNearestPointOf, so it lies on the segment
        // even when snapping is off or Alt is held.
        if (segments.size() != 1)
        {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
            {
                location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
            }
        }
        else
        {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
            {
                location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
            }
            location = segments.getFirst().getNearestPointOf(location);
        }

        // The new strip gets the next generated name and a fixed length of 5, and both coordinates
        // are marked as entered.
        RealStrip newStrip = new RealStrip(ProjectUtils.getProject(), StripUtils.generateNextStripName());
        newStrip.setPoint(ToolUtils.getFormattedPoint(location));
        newStrip.setPointXEntered(true);
        newStrip.setPointYEntered(true);
        newStrip.setLength(5D);

        // doo() applies the addition and returns the edit, which the undo manager records so the
        // strip can be removed again. The strip is then selected and processSelection is run as if
        // it had been clicked, which opens its property panel.
        MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(newStrip).doo());
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrip);
        processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newStrip).buildForProcessSelection());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseRightClicked(final ToolContext<RealStrip> toolContext)
    {
    }

    @Override
    public synchronized void processMouseDragged(final ToolContext<RealStrip> toolContext)
    {
        // The pan branch runs when a pan is already under way, or when Ctrl is down on the first
        // drag event, and only if no strip drawing has started. Once drawing starts, Ctrl cannot
        // switch to panning; once panning starts, releasing Ctrl does not stop it.
        if (((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || lastDragPoint != null) && startDragPoint == null)
        {
            if (lastDragPoint == null)
            {
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }
            // Divides the pixel delta by the zoom factor to get the pan amount; for example, a 30
            // pixel move at zoom factor 10 translates by 3.
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                    (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
            // Storing the current point makes each translation incremental rather than measured
            // again from the press point.
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        }
        else
        {
            // The anchor is computed once, from the press point rather than the current one, with
            // the same segment-or-grid rule as the double-click.
            if (startDragPoint == null)
            {
                Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();
                List2<Segment> segments = new SmartList<>();
                for (Segment segment : ProjectUtils.getProject().getSegments())
                {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(initialLocation))
                    {
                        segments.add(segment);
                    }
                }

                if (segments.size() != 1)
                {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    {
                        initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation, toolContext.getPaintInfo().getZoomFactor());
                    }
                }
                else
                {
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    {
                        initialLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), initialLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
                }
                startDragPoint = initialLocation;
            }

            // The end point only ever snaps to the grid, never onto a segment.
            Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
            {
                currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
            }
            endDragPoint = currentLocation;
        }
    }

    @Override
    public void processMouseDropped(final ToolContext<RealStrip> toolContext)
    {
        // A pan drag ends here without creating a strip.
        if (lastDragPoint != null)
        {
            lastDragPoint = null;
            return;
        }

        // Reads the anchor before both points are cleared, and clearing them stops the dashed
        // preview in paint.
        Point2D initialLocation = startDragPoint;
        endDragPoint = null;
        startDragPoint = null;
        // The end comes from the drop event and is snapped again, rather than taken from
        // endDragPoint.
        Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
        {
            finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
        }

        RealStrip newStrip = new RealStrip(ProjectUtils.getProject(), StripUtils.generateNextStripName());
        newStrip.setPoint(ToolUtils.getFormattedPoint(initialLocation));
        newStrip.setPointXEntered(true);
        newStrip.setPointYEntered(true);
        // Length is the Euclidean distance; for example, start (0,0) and end (3,4) give 5. The
        // angle from getAbsoluteAngle is converted from radians to degrees, so π/2 becomes 90.
        newStrip.setLength(initialLocation.distance(finalLocation));
        newStrip.setAngle(Tools.getAbsoluteAngle(finalLocation, initialLocation) * 180 / Math.PI);

        // Records the addition as an undoable edit, then selects the strip and shows its
        // properties, as the double-click does.
        MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(newStrip).doo());
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrip);
        processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newStrip).buildForProcessSelection());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseWheelMoved(final ToolContext<RealStrip> toolContext)
    {
        // Negative rotation zooms in by 1.1 to the power of the step count, centred on the mouse;
        // for example, rotation -2 scales by 1.21. Positive rotation zooms out about the panel
        // centre; rotation 1 scales by about 0.909.
        if (toolContext.getWheelRotation() < 0)
        {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1D, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        }
        else
        {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();

            MainFrame.getMainFrame().getGraphicalPanel().scale((1D / Math.pow(1.1D, toolContext.getWheelRotation())), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // Zooming changes the real point under a still mouse, so during drawing the preview end is
        // recomputed and snapped again.
        if (startDragPoint != null)
        {
            Point2D currentLocation = toolContext.getPoint().getRealPoint();

            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
            {
                currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
            }
            endDragPoint = currentLocation;
        }
    }

    @Override
    public boolean processKeyEvent(final ToolContext<RealStrip> toolContext)
    {
        // Keys are ignored until the main frame exists.
        if (!MainFrame.isMainFrameInitialized())
        {
            return false;
        }

        // Delete or Backspace, pressed with no modifier, removes the selected strip through an
        // undoable edit and consumes the event. True is returned only when a strip was deleted.
        if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0)
        {
            if (toolContext.getSelectedPaintable() != null)
            {
                MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(toolContext.getSelectedPaintable()).doo());
                MainFrame.getMainFrame().updateAll();
                toolContext.getKeyEvent().consume();

                return true;
            }
        }
        return false;
    }

    @Override
    public void processSelection(final ToolContext<RealStrip> toolContext)
    {
        // Highlights the reinforcement node in the staging panel and shows a reinforcement
        // property panel for the selected strip.
        MainFrame.getMainFrame().getStagingPanel().selectReinforcementNode(true);
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable())));
    }

    @Override
    public RealStrip[] getSelectablePaintables(final ToolContext<RealStrip> toolContext)
    {
        // If the previously selected strip is still under the point, it is returned alone, so the
        // selection stays on it when strips overlap.
        if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
        {
            return new RealStrip[]
            {
                toolContext.getPreviouslySelectedPaintable()
            };
        }

        // Otherwise returns every strip whose selection bounds contain the point; the array is
        // empty when none do.
        List2<RealStrip> strips = new SmartList<>();
        for (RealStrip strip : ProjectUtils.getProject().getReinforcements(RealStrip.class))
        {
            if (strip.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
            {
                strips.add(strip);
            }
        }
        return strips.toArray(new RealStrip[strips.size()]);
    }

    @Override
    public boolean shouldRemainSelected(final Paintable paintable)
    {
        // Only strips stay selected while this tool is active.
        return (paintable instanceof RealStrip);
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag()
    {
        /*
         * If the control key is down, the selection should not be updated during a dragging operation
         * because we want to pan the view.
         */
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
        {
            return false;
        }
        return true;
    }

    @Override
    public void paint(final ToolContext<RealStrip> toolContext)
    {
        Point2D realCoordinates;
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();

        if (mousePosition != null)
        {
            realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
            // The cursor marker is drawn only when the zoom factor exceeds 2000, because 0.001 ×
            // zoom must be greater than 2. It is a small translucent red circle of radius 0.00119
            // centred on the cursor, with y negated as in all drawing here.
            if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2)
            {
                toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
                toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
            }
        }
        else
        {
            realCoordinates = null;
        }

        // Without a drawing drag there is no preview to paint.
        if (startDragPoint == null)
        {
            return;
        }

        // The preview is a gray dashed line, 6 units on and 6 off, from the anchor to the current
        // end.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[]
                {
                    6, 6
                }, 0f, true, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);
        toolContext.getGraphics2D().draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));

        // A label with the preview's length and angle, in the project's unit strings, is drawn 20
        // pixels right of and below the cursor by dividing the offset by the zoom factor. The
        // original font is restored afterwards.
        if (realCoordinates != null)
        {
            Font tempFont = toolContext.getGraphics2D().getFont();
            toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
            String info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.format(startDragPoint.distance(endDragPoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            info += ", ";
            info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.format((Tools.getAbsoluteAngle(endDragPoint, startDragPoint) * 180 / Math.PI)) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, (realCoordinates.getX() + 20 / toolContext.getPaintInfo().getZoomFactor()), (-realCoordinates.getY() + 20 / toolContext.getPaintInfo().getZoomFactor()), 8.0, AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
            toolContext.getGraphics2D().setFont(tempFont);
        }
    }

    @Override
    public BufferedImage getCursorImage(final ToolContext<RealStrip> toolContext)
    {

        // Drawing cursors are used when no pan is under way and Ctrl is up, or when a drawing drag
        // is active. Otherwise the move cursor is shown.
        if ((lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null)
        {
            // Before drawing starts, the cursor previews where the start point would snap.
            if (startDragPoint == null)
            {
                List2<Segment> segments = new SmartList<>();
                for (Segment segment : ProjectUtils.getProject().getSegments())
                {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
                    {
                        segments.add(segment);
                    }
                }

                if (segments.size() == 1)
                {
                    Segment segment = segments.getFirst();

                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    {
                        double gridSize = ProjectUtils.getProject().getGridSize();
                        // Treats a segment as horizontal on a grid line when both y values agree
                        // within 0.001 and y mod the grid size lies within 0.001 of 0 or of the
                        // grid size. For example, with grid 0.5, y=1.0 leaves remainder 0 and
                        // y=0.9996 leaves 0.4996; both count. Math.abs handles negative
                        // remainders.
                        if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001))
                        {
                            // On such a segment only points on vertical grid lines are real
                            // crossings; being near one shows the full grid overlay, and otherwise
                            // the horizontal overlay is shown.
                            SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                    new Selector<SnappablePoint>()
                            {
                                        @Override
                                        public boolean shouldSelect(final SnappablePoint t)
                                        {
                                            return t.isOnVerticalGrid();
                                        }
                                    });

                            for (SnappablePoint snappablePoint : snappablePoints)
                            {
                                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor()))
                                {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        }
                        else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001))
                        {
                            SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                    new Selector<SnappablePoint>()
                            {
                                        @Override
                                        public boolean shouldSelect(final SnappablePoint t)
                                        {
                                            return t.isOnHorizontalGrid();
                                        }
                                    });

                            for (SnappablePoint snappablePoint : snappablePoints)
                            {
                                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor()))
                                {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        }
                        else
                        {
                            // For any other segment, the snappable points near the cursor decide
                            // the overlay. With none near, only the segment overlay is shown.
                            SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);

                            List2<SnappablePoint> nearSnappablePoints = new SmartList<>();
                            for (SnappablePoint snappablePoint : snappablePoints)
                            {
                                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor()))
                                {
                                    nearSnappablePoints.add(snappablePoint);
                                }
                            }

                            if (nearSnappablePoints.isEmpty())
                            {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                            }
                            if (nearSnappablePoints.size() == 1)
                            {
                                if (nearSnappablePoints.getFirst().isOnHorizontalGrid())
                                {
                                    if (nearSnappablePoints.getFirst().isOnVerticalGrid())
                                    {
                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    }
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                                if (nearSnappablePoints.getFirst().isOnVerticalGrid())
                                {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                }
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                            }
                            // Picks the nearest of several near points; the strict < keeps the
                            // earlier point on a tie.
                            double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
                            SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
                            for (int i = 1; i < nearSnappablePoints.size(); i++)
                            {
                                SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                double currentDistance = currentSnappablePoint.distance(toolContext.getPoint().getRealPoint());

                                if (currentDistance < distance)
                                {
                                    distance = currentDistance;
                                    nearestSnappablePoint = currentSnappablePoint;
                                }
                            }

                            // The overlay follows the nearest point's grid flags: both flags give
                            // the full grid, and one flag gives that direction.
                            if (nearestSnappablePoint.isOnHorizontalGrid())
                            {
                                if (nearestSnappablePoint.isOnVerticalGrid())
                                {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                            }
                            else if (nearestSnappablePoint.isOnVerticalGrid())
                            {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            }
                            else
                            {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                            }
                        }
                    }
                    else
                    {
                        // With no snapping, only the segment overlay is shown.
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                    }
                }
                else if (!segments.isEmpty())
                {
                    // With several segments under the cursor, no snapping preview is shown.
                    return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
                }
                else if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
                {
                    // Index 0 of the result selects the horizontal overlay and index 1 the
                    // vertical; both together give the full grid overlay.
                    boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());

                    if (pointNearTheGrid[0])
                    {
                        if (pointNearTheGrid[1])
                        {
                            return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                        }
                        return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                    }
                    else if (pointNearTheGrid[1])
                    {
                        return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                    }
                    else
                    {
                        return Image.getImage("draw_cursor.png");
                    }
                }
                else
                {
                    return Image.getImage("draw_cursor.png");
                }
            }
            else if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
            {
                boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());

                if (pointNearTheGrid[0])
                {
                    if (pointNearTheGrid[1])
                    {
                        return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                    }
                    return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                }
                else if (pointNearTheGrid[1])
                {
                    return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                }
                else
                {
                    return Image.getImage("draw_cursor.png");
                }
            }
            else
            {
                return Image.getImage("draw_cursor.png");
            }
        }
        else
        {
            // Shown while panning, or when Ctrl is held before a drag.
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon()
    {
        return Image.getIcon("draw_strip_icon.png");
    }

    @Override
    public String getTooltip()
    {
        // The tooltip text is looked up by resource key.
        return Resource.getLabel("outil_creation_bande_tip");
    }

    @Override
    public void load()
    {
    }

    @Override
    public void unload()
    {
    }

    @Override
    public String getHelpString()
    {
        return "";
    }

    @Override
    public boolean equals(Tool<?> anotherTool)
    {
        // Any two instances are equal, since no drag state is compared.
        return (anotherTool instanceof StripCreationTool);
    }
}
