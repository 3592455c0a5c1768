/*
 * Lets the user set the limit emergence abscissa of the current stage's current situation by
 * clicking in the graphical panel; dragging pans the view and the wheel zooms it. A click builds
 * the slope envelope of the current stage and takes the envelope points at the clicked x. It snaps
 * to a project point when exactly one hit is found among them, otherwise to the grid when snapping
 * is on and Alt is up, and records the resulting x as an undoable edit. paint repeats the same
 * lookup at the mouse position to preview where the abscissa would go, and getCursorImage repeats
 * it to pick the cursor overlay. lastDragPoint is the only state: it is set during a drag and
 * cleared on drop.
 */
package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.LimitEmergenceAbscissaModificationEdit;

public class LimitEmergenceAbscissaModificationTool implements Tool<NullPaintable> {

    /*******************************************************************************************************************************************************************/
    /* PRIVATE FIELDS                                                                                                                                                          */
    /*******************************************************************************************************************************************************************/

    //positions
    /**
     * utilisé pour calculer les déplacements de la vue lorsque le curseur de la souris est déplacé sur le panneau graphique.
     * Si la souris n'est pas "dragguée", sa valeur vaut null
     */
    private Point lastDragPoint = null;

    /*******************************************************************************************************************************************************************/
    /* IMPLEMENTATION DE L'INTERFACE TOOL                                                                                                                                      */
    /*******************************************************************************************************************************************************************/

    public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
        //modification de l'abscisse de l'émergence limite
        Envelope<evrilio.talren.business.Point,Segment> envelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope(ProjectUtils.getProject().getCurrentStage());
        // A new envelope is generated on every click; when the current stage has no envelope, the
        // click does nothing.
        if (envelope == null) return;

        Point2D point = toolContext.getPoint().getRealPoint();
        // Clicks left of getXMin or right of getXMax are ignored, so any abscissa set by a click
        // lies inside the project's horizontal range.
        if (point.getX() < ProjectUtils.getProject().getXMin() || point.getX() > ProjectUtils.getProject().getXMax()) return;
        Sequence<Point2D> abscissaPoints = envelope.getAbscissaPoints(point.getX());

        // A project point is added once for each envelope point its selection bounds contain. A
        // point that covers two envelope points is therefore counted twice and no longer counts as
        // the single hit below.
        List2<evrilio.talren.business.Point> clickedPoints = new SmartList<evrilio.talren.business.Point>();
        for (Point2D abscissaPoint : abscissaPoints)
            for (evrilio.talren.business.Point ptlocal : ProjectUtils.getProject().getPoints())
                if (ptlocal.getSelectionBounds(toolContext.getPaintInfo()).contains(abscissaPoint))
                    clickedPoints.add(ptlocal);

        //un seul point sous les émergences : on s'y accroche ; sinon, accroche éventuelle à la grille
        if (clickedPoints.size() == 1) point = clickedPoints.getFirst() == null ? null : clickedPoints.getFirst().getLocation();
        else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());

        // Only the x of the chosen point is kept. doo() is called on the new edit before the undo
        // manager receives it, so the change is applied and can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(new LimitEmergenceAbscissaModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), point.getX()).doo());

        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {
    }

    /** comme pour l'action de gauche */
    public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
        // The context is rebuilt as a plain click context, so right and left clicks follow one
        // path.
        processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
    }

    public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
        // The first drag event starts from the press point, and later ones start from the previous
        // drag position, so each translate moves the view only by the step since the last event.
        if (lastDragPoint == null) lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        // Pixel offsets are divided by the zoom factor to give real units: a 30 pixel move at zoom
        // 2 translates the view by 15.
        MainFrame.getMainFrame().getGraphicalPanel().translate(
            (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())  / toolContext.getPaintInfo().getZoomFactor(),
            (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())  / toolContext.getPaintInfo().getZoomFactor()
        );
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    public void processMouseDropped(ToolContext<NullPaintable> toolContext) {
        // Clearing the field here makes the next drag start from its own press point rather than
        // from where this drag ended, and returns getCursorImage to the normal cursors.
        lastDragPoint = null;
    }

    public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
        // Negative rotation scales about the pointer by 1.1 per notch, so -2 gives 1.21. Positive
        // rotation scales about the panel centre by the inverse, so 1 gives 1/1.1, about 0.909.
        if (toolContext.getWheelRotation() < 0) MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        else {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
    }

    public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
        return false;
    }

    public void processSelection(ToolContext<NullPaintable> toolContext) {
    }

    public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {
        return new NullPaintable[0];
    }

    public boolean shouldRemainSelected(Paintable paintable) {
        return false;
    }

    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    public void paint(final ToolContext<NullPaintable> toolContext) {
        Point screenPoint = toolContext.getPaintInfo().getMousePosition();

        Envelope<evrilio.talren.business.Point,Segment> envelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope(ProjectUtils.getProject().getCurrentStage());
        // Nothing is previewed when there is no envelope, no mouse position, no main frame yet, or
        // while Ctrl is held; Ctrl is the case where getCursorImage shows the move cursor.
        if (envelope == null || screenPoint == null || !MainFrame.isMainFrameInitialized() || MainFrame.getMainFrame().isCtrlDown()) return;

        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(1.3f, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 80));
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();

        Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
        // Real coordinates come from the mouse position through the current transform. Unlike
        // processMouseClicked, no x range check is applied here.
        Point2D point = Renderer.getRealCoordinates(screenPoint, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimension.width, panelDimension.height);
        Sequence<Point2D> abscissaPoints = envelope.getAbscissaPoints(point.getX());

        List2<evrilio.talren.business.Point> clickedPoints = new SmartList<evrilio.talren.business.Point>();
        for (Point2D abscissaPoint : abscissaPoints)
            for (evrilio.talren.business.Point ptlocal : ProjectUtils.getProject().getPoints())
                if (ptlocal.getSelectionBounds(toolContext.getPaintInfo()).contains(abscissaPoint))
                    clickedPoints.add(ptlocal);

        //un seul point sous les émergences : on s'y accroche ; sinon, accroche éventuelle à la grille
        if (clickedPoints.size() == 1) point = clickedPoints.getFirst() == null ? null : clickedPoints.getFirst().getLocation();
        else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());

        // The envelope is queried again at the snapped x, so the markers sit where a click would
        // set the abscissa.
        abscissaPoints = envelope.getAbscissaPoints(point.getX());
        for (Point2D abscissaPoint : abscissaPoints) {
            // Y values are negated for drawing, and marker lengths are divided by the zoom factor:
            // at zoom 2 this vertical tick spans ±5, that is 10 real units.
            toolContext.getGraphics2D().draw(new Line2D.Double(abscissaPoint.getX(), -abscissaPoint.getY()-10/zoomFactor, abscissaPoint.getX(), -abscissaPoint.getY()+10/zoomFactor));
            // A shaft 20/zoom long runs right from the tick, 5/zoom off the point, halfway up the
            // tick.
            toolContext.getGraphics2D().draw(new Line2D.Double(abscissaPoint.getX(), -abscissaPoint.getY() - 5/zoomFactor, abscissaPoint.getX()+20/zoomFactor, -abscissaPoint.getY() - 5/zoomFactor));

            // The arrowhead's tip is at the shaft's end, and its base spans the full tick height
            // 5/zoom back from the tip.
            Path2D triangle = new Path2D.Double();
            triangle.moveTo(abscissaPoint.getX()+20/zoomFactor, -abscissaPoint.getY() - 5/zoomFactor);
            triangle.lineTo(abscissaPoint.getX()+15/zoomFactor, -abscissaPoint.getY());
            triangle.lineTo(abscissaPoint.getX()+15/zoomFactor, -abscissaPoint.getY()-10/zoomFactor);
            triangle.closePath();

            toolContext.getGraphics2D().fill(triangle);
        }
    }

    public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
        // This check comes first, so a drag or a held Ctrl shows the move cursor before any
        // envelope work is done.
        if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        
        Envelope<evrilio.talren.business.Point,Segment> envelope = new EnvelopeGenerator(ProjectUtils.getProject()).getSlopeEnvelope(ProjectUtils.getProject().getCurrentStage());
        if (envelope == null) return Image.getImage("draw_cursor.png");

        Point2D point = toolContext.getPoint().getRealPoint();
        // Outside the project's x range the plain draw cursor is shown, matching the clicks that
        // processMouseClicked ignores.
        if (point.getX() < ProjectUtils.getProject().getXMin() || point.getX() > ProjectUtils.getProject().getXMax()) return Image.getImage("draw_cursor.png");

        Sequence<Point2D> abscissaPoints = envelope.getAbscissaPoints(point.getX());
        List2<evrilio.talren.business.Point> clickedPoints = new SmartList<evrilio.talren.business.Point>();
        for (Point2D abscissaPoint : abscissaPoints)
            for (evrilio.talren.business.Point ptlocal : ProjectUtils.getProject().getPoints())
                if (ptlocal.getSelectionBounds(toolContext.getPaintInfo()).contains(abscissaPoint))
                    clickedPoints.add(ptlocal);

        // One hit shows the single-point overlay. Several hits, including one point counted twice,
        // show the multi-point overlay. A point overlay takes precedence over any grid overlay.
        if (clickedPoints.size() == 1) return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
        else if (!clickedPoints.isEmpty()) return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
        if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
            // The two flags pick the overlay: both true gives the grid overlay, only [0] the
            // horizontal one, only [1] the vertical one, and neither gives the bare draw cursor.
            boolean[] isNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
            if (isNearTheGrid[0]) return isNearTheGrid[1] ? Image.getImage("draw_cursor.png", "grid_layered_cursor.png") : Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
            else return isNearTheGrid[1] ? Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png") : Image.getImage("draw_cursor.png");
        }

        return Image.getImage("draw_cursor.png");
    }

    public ImageIcon getIcon() {
        return Image.getIcon("modify_limit_emergence_abscissa_icon.png");
    }

    public String getTooltip() {
        return Resource.getLabel("outil_modification_abscisse_emergence_limite_tip");
    }

    public String getHelpString() {
        return "";
    }

    public void load() {
    }

    public void unload() {
    }

    /**
     * This overloads rather than overrides Object.equals, so it is used only when the argument is
     * typed as Tool; any instance of this class matches.
     */
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof LimitEmergenceAbscissaModificationTool;
    }
}
