/*
 * Lets the user edit the network geometry: select points and segments, drag a point to a new
 * place, pan the view, zoom with the wheel and delete the selection. A drag moves the selected
 * point when it is not a segment and Ctrl is up. Otherwise the drag pans the view. While a point
 * moves, each drag and wheel event recomputes a preview target. That target is an existing point
 * under the cursor, a point on a single segment under the cursor, or a grid-snapped location, and
 * paint draws it. On drop the same target is recomputed and tried on a
 * TemporaryGeometryCompilator; only a valid move becomes an undoable edit, either a plain move or
 * a move that splits the segment the point lands on. Three fields carry the drag state between
 * calls, and getCursorImage reads them to pick a cursor that shows the current mode and snap.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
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
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.tree.ContextualMenuItem;
import evrilio.talren.gui.tree.ContextualTitleLabel;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.PointModificationEdit;
import evrilio.talren.gui.undo.PointToSegmentModificationEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class PointModificationTool implements Tool<ElementaryPaintable> {

    /**
     * Point being moved; set on the first drag event over a non-segment selection and cleared on
     * drop. While it is non-null, drags keep moving it even if Ctrl goes down, the wheel refreshes
     * the preview, and paint draws the preview.
     */
    private Point startDragPoint = null;
    /**
     * Preview target of the move: an existing project point under the cursor or a VertexPoint
     * wrapping the snapped cursor location; paint reads it.
     */
    private Vertex endDragPoint = null;
    /**
     * Component (pixel) position reached by the previous pan step; non-null only during a pan,
     * which makes drop skip the move logic and getCursorImage show the pan cursor.
     */
    private java.awt.Point lastDragPoint = null;

    /**
     * Single clicks have no effect in this tool.
     */
    public void processMouseClicked(ToolContext<ElementaryPaintable> toolContext) {
    }

    public void processMouseDoubleClicked(ToolContext<ElementaryPaintable> toolContext) {
    }

    /**
     * Builds a context menu that depends on the selection and shows it at the click position. With
     * no selection it offers the project entries (grid parameters, zoom reset); with a point or
     * segment selected it offers delete and zoom-to entries for it.
     */
    public void processMouseRightClicked(ToolContext<ElementaryPaintable> toolContext) {
        JPopupMenu popupMenu = new JPopupMenu();

        if (toolContext.getSelectedPaintable() == null) {
            // Pas de paintable sélectionné : menu contextuel du réseau
            popupMenu.add(new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            popupMenu.addSeparator();

            popupMenu.add(new ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    new AdvancedParametersWizard();
                }
            }));

            popupMenu.add(new ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
                }
            }));
        } else {
            // Any selection that is not a Point is labelled and handled as a segment here.
            if (toolContext.getSelectedPaintable() instanceof Point) {
                popupMenu.add(new ContextualTitleLabel(Resource.getLabel("point") + " " + toolContext.getSelectedPaintable().getName()));
                popupMenu.addSeparator();

                // The selected paintable is handed to the listener when the menu is built and read
                // back with getArgument(0) when the item fires.
                popupMenu.add(new ContextualMenuItem(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"), new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {

                    public void actionPerformed(ActionEvent ae) {
                        Point point = (Point) getArgument(0);

                        // The edit gets the point together with its linked segments, is applied
                        // with doo(), and the value doo() returns is what goes into the undo
                        // manager; updateAll then refreshes the whole interface.
                        MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                }));

                popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
                    }
                }));
            } else {
                popupMenu.add(new ContextualTitleLabel(Resource.getLabel("segment") + " " + toolContext.getSelectedPaintable().getName()));
                popupMenu.addSeparator();

                popupMenu.add(new ContextualMenuItem(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"), new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {

                    public void actionPerformed(ActionEvent ae) {
                        Segment segment = (Segment) getArgument(0);

                        MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo()); // Pas de vérification des modifications sur la géométrie du réseau
                        MainFrame.getMainFrame().updateAll(); // Mise à jour de l'interface complète
                    }
                }));

                popupMenu.add(new ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
                    }
                }));
            }
        }

        // Coordinates are in the paint panel's component space, so the menu opens where the right
        // click happened.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
    }

    /**
     * Synchronized on the tool instance. It runs in move mode when a non-segment is selected and
     * Ctrl is up, or when a move is already running. Otherwise it pans the view by the pixel
     * distance moved since the last event.
     */
    public synchronized void processMouseDragged(ToolContext<ElementaryPaintable> toolContext) {
        // Example: Ctrl held over a selected point before any move sends the drag to panning. Once
        // startDragPoint is set, pressing Ctrl no longer switches mode until the drop.
        if (((toolContext.getSelectedPaintable() != null && !(toolContext.getSelectedPaintable() instanceof Segment)) && (!MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) {
            // Déplacement d'un point
            if (toolContext.getSelectedPaintable() instanceof Segment) {
                return; // Déplacement d'un segment interdit !
            }

            // Captured once per drag so every later event moves the same point.
            if (startDragPoint == null) {
                startDragPoint = (Point) toolContext.getSelectedPaintable();
            }

            // Hit test in real (model) coordinates: collects every project point whose selection
            // bounds contain the cursor.
            List2<Point> selectablePoints = new SmartList();

            for (Point point1 : ProjectUtils.getProject().getPoints()) {
                if (point1.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getCurrentPoint().getRealPoint())) {
                    selectablePoints.add(point1);
                }
            }

            // Exactly one point under the cursor makes it the target, so the moved point would
            // land on it. Zero or several points fall through to segment or grid snapping.
            if (selectablePoints.size() == 1) {
                endDragPoint = (Vertex) selectablePoints.getFirst();
            } else {
                Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

                List2<Segment> segments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
                        segments.add(segment);
                    }
                }

                // No segment or several segments: only grid snapping applies, and only when the
                // project enables it and Alt is not held. Alt always disables snapping.
                if (segments.size() != 1) {
                    if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                        currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
                    }
                } else {
                    // Exactly one segment: the location is first grid-snapped along that segment,
                    // then projected onto it with getNearestPointOf so the target always lies on
                    // the segment.
                    if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                        currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }

                    currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
                }

                // Wrapped as a VertexPoint so paint can treat it like an existing point.
                endDragPoint = new VertexPoint(currentLocation);
            }
        } else { // Déplacement de la vue
            // The first pan event measures from the press position; later ones measure from the
            // previous event.
            if (lastDragPoint == null) {
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }

            // The pixel delta is divided by the zoom factor to get real units. Example: the cursor
            // moves 50 px right at zoom factor 100, giving translate(0.5, 0) with this sign
            // convention.
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(), (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());

            // Storing the current position keeps each translation incremental, so deltas are not
            // applied twice.
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        }
    }

    /**
     * Ends a drag. When something is selected and no pan took place, the final target is
     * recomputed the same way as during the drag, the move is tested on a trial geometry, and a
     * valid move is recorded as an undoable edit. Otherwise only the pan state is reset.
     */
    public void processMouseDropped(ToolContext<ElementaryPaintable> toolContext) {
        // Cleared before any early return so paint stops drawing the preview in every case.
        startDragPoint = null;
        endDragPoint = null;

        // A non-null lastDragPoint means this drag was a pan, so the move logic is skipped and the
        // else branch resets the pan state.
        if ((toolContext.getSelectedPaintable() != null) && (lastDragPoint == null)) {
            lastDragPoint = null;

            if (toolContext.getSelectedPaintable() instanceof Segment) {
                // Segments are never moved by this tool.
                return; // Déplacement d'un segment interdit !
            }

            Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

            List2<Point> selectablePoints = new SmartList();

            for (Point point1 : ProjectUtils.getProject().getPoints()) {
                if (point1.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getFinalPoint().getRealPoint())) {
                    selectablePoints.add(point1);
                }
            }

            // A single point under the drop: if it is the dragged point itself, nothing has moved
            // and no edit is made. Otherwise the moved point takes that point's exact location.
            if (selectablePoints.size() == 1) {
                if (selectablePoints.getFirst() == toolContext.getSelectedPaintable()) {
                    return;
                }

                finalLocation = (selectablePoints.getFirst() == null) ? null : selectablePoints.getFirst().getLocation();
            } else {
                List2<Segment> segments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation)) {
                        segments.add(segment);
                    }
                }

                // Same snapping order as processMouseDragged: grid only when zero or several
                // segments are hit, otherwise grid along the single segment and then projection
                // onto it.
                if (segments.size() != 1) {
                    if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                        finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());

                        for (Point point : ProjectUtils.getProject().getPoints()) {
                            if (((Object) point).equals(finalLocation)) {
                                finalLocation = (point == null) ? null : point.getLocation();
                            }
                        }
                    }
                } else {
                    if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                        finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }

                    finalLocation = segments.getFirst().getNearestPointOf(finalLocation);

                    for (Point point : ProjectUtils.getProject().getPoints()) {
                        if (((Object) point).equals(finalLocation)) {
                            finalLocation = (point == null) ? null : point.getLocation();
                        }
                    }
                }
            }

            // The move is tried on a temporary compilation of the project; if the result is
            // invalid the drop is silently ignored and the geometry stays unchanged. paint runs
            // the same check to colour the preview.
            TemporaryGeometryCompilator compilator = new TemporaryGeometryCompilator(ProjectUtils.getProject());

            compilator.movePoint((Point) toolContext.getSelectedPaintable(), finalLocation);

            if (!compilator.isValid()) {
                return;
            }

            // Looks for a segment not already linked to the moved point that passes through the
            // final location; the first match in project order wins.
            Segment moveToSegment = null;

            for (Segment segment : ProjectUtils.getProject().getSegments()) {
                if ((!((Point) toolContext.getSelectedPaintable()).getLinkedSegments().contains2(segment)) && segment.isPointOnSegment(finalLocation)) {
                    moveToSegment = segment;

                    break;
                }
            }

            // No such segment: a plain move, with the location passed through
            // ToolUtils.getFormattedPoint before it is stored.
            if (moveToSegment == null) {
                MainFrame.getMainFrame().getUndoManager().addEdit(new PointModificationEdit((Point) toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocation)).doo());
            } else {
                // Dropping on a segment splits it. Example: point P dropped on segment A–B yields
                // new segments A–P and B–P, numbered through SegmentUtils.getNextValidNumber with
                // 0 and 1, and the single edit receives the old segment, P, its new location and
                // both new segments.
                Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), moveToSegment.getPoint1(), (Point) toolContext.getSelectedPaintable());
                Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), moveToSegment.getPoint2(), (Point) toolContext.getSelectedPaintable());

                MainFrame.getMainFrame().getUndoManager().addEdit(new PointToSegmentModificationEdit(moveToSegment, (Point) toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocation), segment1, segment2).doo());
            }

            MainFrame.getMainFrame().updateAll(); // Mise à jour de l'interface complète
        } else {
            // End of a pan; the next pan starts again from its press position.
            lastDragPoint = null;
        }
    }

    /**
     * Zooms by a factor of 1.1 per wheel notch: forward zooms in around the cursor, backward zooms
     * out around the panel centre. Example: rotation -2 scales by 1.21; rotation 3 scales by
     * 1/1.331, about 0.751; rotation 0 takes the backward branch with a scale of 1.0.
     */
    public void processMouseWheelMoved(ToolContext<ElementaryPaintable> toolContext) {
        if (toolContext.getWheelRotation() < 0) { // Molette vers l'avant
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        } else { // Molette vers l'arrière
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // During a move the zoom changes which real location lies under the cursor, so the preview
        // target is recomputed with the same point, segment and grid order as a drag.
        if (startDragPoint != null) {
            List2<Point> selectablePoints = new SmartList();

            for (Point point1 : ProjectUtils.getProject().getPoints()) {
                if (point1.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                    selectablePoints.add(point1);
                }
            }

            if (selectablePoints.size() == 1) {
                endDragPoint = (Vertex) selectablePoints.getFirst();
            } else {
                Point2D currentLocation = toolContext.getPoint().getRealPoint();

                List2<Segment> segments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
                        segments.add(segment);
                    }
                }

                if (segments.size() != 1) {
                    if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                        currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

                        for (Point point1 : ProjectUtils.getProject().getPoints()) {
                            if (((Object) point1).equals(currentLocation)) {
                                currentLocation = (point1 == null) ? null : point1.getLocation();
                            }
                        }
                    }
                } else {
                    if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                        currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation, (segments.getFirst()), toolContext.getPaintInfo().getZoomFactor());
                    }

                    currentLocation = segments.getFirst().getNearestPointOf(currentLocation);

                    for (Point point1 : ProjectUtils.getProject().getPoints()) {
                        if (((Object) point1).equals(currentLocation)) {
                            currentLocation = (point1 == null) ? null : point1.getLocation();
                        }
                    }
                }

                endDragPoint = new VertexPoint(currentLocation);
            }
        }
    }

    /**
     * Delete or Backspace, pressed with no modifier while something is selected, removes a
     * selected point (with its linked segments) or segment as an undoable edit. It then consumes
     * the event and returns true. Every other case returns false, including any event before the
     * main frame exists.
     */
    public boolean processKeyEvent(ToolContext<ElementaryPaintable> toolContext) {
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }

        // Only KEY_PRESSED counts, so typed and released events never delete. A modifier value of
        // 0 means any Shift, Ctrl, Alt or Meta combination is ignored.
        if (((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE) || (toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)) && (toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED) && (toolContext.getKeyEvent().getModifiers() == 0) && (toolContext.getSelectedPaintable() != null)) {
            if (toolContext.getSelectedPaintable() instanceof Point) {
                Point point = (Point) toolContext.getSelectedPaintable();

                MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
                MainFrame.getMainFrame().updateAll();

                toolContext.getKeyEvent().consume();
                return true;
            } else {
                if (toolContext.getSelectedPaintable() instanceof Segment) {
                    Segment segment = (Segment) toolContext.getSelectedPaintable();

                    MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());
                    MainFrame.getMainFrame().updateAll();

                    toolContext.getKeyEvent().consume();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows the selection in the geometry node of the staging panel and replaces the property
     * panel with a geometry panel for it.
     */
    public void processSelection(ToolContext<ElementaryPaintable> toolContext) {
        MainFrame.getMainFrame().getStagingPanel().selectGeometryNode(true);
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new GeometryPropertyPanel(toolContext.getSelectedPaintable())));
    }

    /**
     * Hit test with priorities. If the cursor is on the previous selection, that paintable is
     * returned alone, so a click on the current selection keeps it. Otherwise every point under
     * the cursor is returned. Segments are returned only when no point is hit. Example: over a
     * segment's endpoint, only the point comes back.
     */
    public ElementaryPaintable[] getSelectablePaintables(ToolContext<ElementaryPaintable> toolContext) {
        if ((toolContext.getPreviouslySelectedPaintable() != null) && (toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))) {
            return new ElementaryPaintable[] {
                    toolContext.getPreviouslySelectedPaintable()
                };
        }

        List2<ElementaryPaintable> elementaryPaintables = new SmartList();

        for (Point point1 : ProjectUtils.getProject().getPoints()) {
            if (point1.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                elementaryPaintables.add(point1);
            }
        }

        // Points take precedence over segments, so an endpoint is picked before the segments that
        // meet at it.
        if (!elementaryPaintables.isEmpty()) {
            return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
        }

        for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                elementaryPaintables.add(segment);
            }
        }

        return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
    }

    /**
     * Only elementary paintables (points and segments) keep their selection while this tool is
     * active.
     */
    public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof ElementaryPaintable;
    }

    /**
     * With Ctrl held a drag pans the view, so starting it must not change the selection. Before
     * the main frame is initialized it returns true.
     */
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
            return false;
        }

        return true;
    }

    /**
     * Draws two overlays. At very high zoom it draws a faint red disk at the mouse position.
     * During a move it draws dashed preview lines from the target to the far end of each linked
     * segment, plus a marker on the target.
     */
    public void paint(ToolContext<ElementaryPaintable> toolContext) {
        java.awt.Point mousePosition = toolContext.getPaintInfo().getMousePosition();

        // The disk appears only above a zoom factor of 2000 and when the mouse is over the panel.
        // Its diameter is fixed in real units (0.00238), so at zoom 2000 it spans about 4.8 px and
        // grows as the zoom rises.
        if ((0.001 * toolContext.getPaintInfo().getZoomFactor()) > 2.0 && mousePosition != null) {
            toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));

            Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
            // The mouse position is converted back to real coordinates. Every y is negated before
            // drawing here and below, matching the inverted vertical axis of the graphics space.
            Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

            toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
        }

        // Without a running move there is no preview to draw.
        if (startDragPoint == null) {
            return;
        }

        // Dashed line of 6 on, 6 off; AdaptiveStroke receives the paint info so the stroke can
        // follow the current zoom.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] {
                    6.0f, 6.0f
                }, 0.0f, true, toolContext.getPaintInfo()));

        // Same trial move as on drop, so the colours predict whether dropping here would be
        // accepted.
        TemporaryGeometryCompilator compilator = new TemporaryGeometryCompilator(ProjectUtils.getProject());

        compilator.movePoint(startDragPoint, (endDragPoint == null) ? null : endDragPoint.getLocation());

        boolean evenOk = compilator.isValid();
        Sequence<Segment> linkedSegments = startDragPoint.getLinkedSegments();

        // One preview line per segment linked to the moving point, from the target to that
        // segment's other point. A line turns red only when the trial move is invalid and it
        // crosses a segment attached to neither of its ends; otherwise it stays gray. Segments
        // sharing an end are skipped because they always touch the line there.
        for (Segment linkedSegment : linkedSegments) {
            Point anotherPoint = linkedSegment.getOtherPoint(startDragPoint);
            Line2D line = new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), anotherPoint.getX(), -anotherPoint.getY());

            toolContext.getGraphics2D().setColor(Color.GRAY);

            for (Segment segment : ProjectUtils.getProject().getSegments()) {
                // evenOk is tested last, so while the trial move is valid every line stays gray
                // whatever it crosses.
                if ((!linkedSegments.contains2(segment)) && (!anotherPoint.getLinkedSegments().contains2(segment)) && line.intersectsLine(segment.getPoint1().getX(), -segment.getPoint1().getY(), segment.getPoint2().getX(), -segment.getPoint2().getY()) && (!evenOk)) {
                    toolContext.getGraphics2D().setColor(Color.RED);

                    break;
                }
            }

            toolContext.getGraphics2D().draw(line);
        }

        // The target marker is sized as pixels divided by zoom, so it keeps the same on-screen
        // size at any zoom: a 5 px black disk with a 3 px blue disk inside.
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();

        toolContext.getGraphics2D().setPaint(Color.BLACK);
        toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 2.5 / zoomFactor, -endDragPoint.getY() - 2.5 / zoomFactor, 5.0 / zoomFactor, 5.0 / zoomFactor));
        toolContext.getGraphics2D().setPaint(Color.BLUE);
        toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 1.5 / zoomFactor, -endDragPoint.getY() - 1.5 / zoomFactor, 3.0 / zoomFactor, 3.0 / zoomFactor));
    }

    /**
     * Picks a cursor image, layered from several pictures, that shows the current mode. Panning,
     * or Ctrl held before a move, gives the pan cursor. Hovering gives a cursor for the kind of
     * paintables under the mouse. During a move it shows which snap the drop would use.
     */
    public BufferedImage getCursorImage(ToolContext<ElementaryPaintable> toolContext) {
        // Hover or move mode applies when no pan is running and Ctrl is up (or the frame is not
        // initialized yet), or whenever a move is running.
        if (((lastDragPoint == null) && ((!MainFrame.isMainFrameInitialized()) || (!MainFrame.getMainFrame().isCtrlDown()))) || (startDragPoint != null)) {
            if (startDragPoint == null) {
                // Uses a context built for getSelectablePaintables, so the hover cursor follows
                // the same priorities as the click-selection hit test.
                ElementaryPaintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

                // One point means it can be moved; one segment means it can only be selected.
                // Several paintables get a points, segments or mixed layer. Nothing under the
                // mouse shows the plain move cursor, since a drag there pans.
                if (selectablePaintables.length == 1) {
                    if (selectablePaintables[0] instanceof Point) {
                        return Image.getImage("move_cursor.png", "point_layered_cursor.png");
                    }

                    return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
                } else if (selectablePaintables.length > 1) {
                    if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Point.class)) {
                        return Image.getImage("move_cursor.png", "points_layered_cursor.png");
                    } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Segment.class)) {
                        return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
                    }

                    return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
                } else {
                    return Image.getImage("move_cursor.png");
                }
            } else {
                // During a move the cursor mirrors the drag's snapping order: a point under the
                // cursor first, then a single segment, then the grid.
                List2<Point> selectablePoints = new SmartList();

                for (Point point1 : ProjectUtils.getProject().getPoints()) {
                    if (point1.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                        selectablePoints.add(point1);
                    }
                }

                if (selectablePoints.size() == 1) {
                    return Image.getImage("point_cursor.png");
                } else if (selectablePoints.size() > 1) {
                    return Image.getImage("move_cursor.png", "points_layered_cursor.png");
                } else {
                    Point2D currentLocation = toolContext.getPoint().getRealPoint();

                    List2<Segment> segments = new SmartList();

                    for (Segment segment : ProjectUtils.getProject().getSegments()) {
                        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
                            segments.add(segment);
                        }
                    }

                    if (segments.size() == 1) {
                        Segment segment = segments.getFirst();

                        // Grid layers are shown only when snapping is enabled and Alt is up, the
                        // same condition the drag uses.
                        if ((ProjectUtils.getProject().isSnapToGrid()) && (!MainFrame.getMainFrame().isAltDown())) {
                            double gridSize = ProjectUtils.getProject().getGridSize();

                            // Horizontal segment lying on a grid line: both y values agree within
                            // 0.001 and y is a grid multiple within 0.001 on either side. Example
                            // with gridSize 0.5: y = 1.0004 gives a remainder of 0.0004 < 0.001,
                            // and y = 0.9997 gives 0.4997 > 0.499, so both count. Math.abs covers
                            // negative remainders.
                            if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && ((Math.abs(segment.getPoint1().getY() % gridSize) < 0.001) || (Math.abs(segment.getPoint1().getY() % gridSize) > (gridSize - 0.001)))) {
                                // Along such a segment only crossings with vertical grid lines add
                                // information. Being near one gives the full grid layer (an
                                // intersection); otherwise the horizontal grid layer alone is
                                // shown.
                                SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
                                    public boolean shouldSelect(SnappablePoint t) {
                                        return t.isOnVerticalGrid();
                                    }
                                });

                                for (SnappablePoint snappablePoint : snappablePoints) {
                                    if (snappablePoint.isNear(currentLocation, toolContext.getPaintInfo().getZoomFactor())) {
                                        return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    }
                                }

                                return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                            } else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && ((Math.abs(segment.getPoint1().getX() % gridSize) < 0.001) || (Math.abs(segment.getPoint1().getX() % gridSize) > (gridSize - 0.001)))) {
                                SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
                                    public boolean shouldSelect(SnappablePoint t) {
                                        return t.isOnHorizontalGrid();
                                    }
                                });

                                for (SnappablePoint snappablePoint : snappablePoints) {
                                    if (snappablePoint.isNear(currentLocation, toolContext.getPaintInfo().getZoomFactor())) {
                                        return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    }
                                }

                                return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            }

                            // Any other segment: the snappable points within reach of the cursor
                            // decide the layer, by whether each lies on a horizontal grid line, a
                            // vertical grid line or both.
                            SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
                            List2<SnappablePoint> nearSnappablePoints = new SmartList();

                            for (SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(currentLocation, toolContext.getPaintInfo().getZoomFactor())) {
                                    nearSnappablePoints.add(snappablePoint);
                                }
                            }

                            if (nearSnappablePoints.isEmpty()) {
                                return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
                            } else if (nearSnappablePoints.size() == 1) {
                                if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
                                    if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                        return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    }

                                    return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                } else if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                    return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                }

                                return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
                            } else {
                                // With several candidates the closest one wins; on equal distances
                                // the earlier one is kept, because the comparison is strict.
                                double distance = nearSnappablePoints.get(0).distance(currentLocation);
                                SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);

                                for (int i = 1; i < nearSnappablePoints.size(); i++) {
                                    SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                    double currentDistance = currentSnappablePoint.distance(currentLocation);

                                    if (currentDistance < distance) {
                                        distance = currentDistance;
                                        nearestSnappablePoint = currentSnappablePoint;
                                    }
                                }

                                if (nearestSnappablePoint.isOnHorizontalGrid()) {
                                    if (nearestSnappablePoint.isOnVerticalGrid()) {
                                        return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    }

                                    return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                } else if (nearestSnappablePoint.isOnVerticalGrid()) {
                                    return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                }

                                return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
                            }
                        }

                        // Snapping disabled or Alt held: the cursor shows only that the point
                        // would land on the segment.
                        return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
                    } else if (segments.size() >= 2) {
                        return Image.getImage("point_cursor.png", "segments_layered_cursor.png");
                    } else {
                        // Nothing under the cursor: the grid layer shows proximity to grid lines,
                        // with element 0 for horizontal, element 1 for vertical, and both together
                        // for an intersection.
                        if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.isMainFrameInitialized()) && (!MainFrame.getMainFrame().isAltDown())) {
                            boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

                            if (pointNearTheGrid[0]) {
                                if (pointNearTheGrid[1]) {
                                    return Image.getImage("point_cursor.png", "grid_layered_cursor.png");
                                }

                                return Image.getImage("point_cursor.png", "horizontal_grid_layered_cursor.png");
                            } else if (pointNearTheGrid[1]) {
                                return Image.getImage("point_cursor.png", "vertical_grid_layered_cursor.png");
                            }

                            return Image.getImage("point_cursor.png");
                        }

                        return Image.getImage("point_cursor.png");
                    }
                }
            }
        } else {
            // Pan mode: the move cursor with the zoom layer.
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
    }

    /**
     * Loading and unloading this tool need no setup or teardown.
     */
    public void load() {
    }

    public void unload() {
    }

    public ImageIcon getIcon() {
        return Image.getIcon("move_point_icon.png");
    }

    public String getTooltip() {
        return Resource.getLabel("outil_modification_point_tip");
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is Tool; any PointModificationTool counts as equal.
     */
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof PointModificationTool;
    }

    /**
     * No help text is provided for this tool.
     */
    public String getHelpString() {
        return "";
    }
}
