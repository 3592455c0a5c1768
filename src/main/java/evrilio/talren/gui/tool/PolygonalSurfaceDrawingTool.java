package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.PolygonalSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.PolygonalSurfacePointAdditionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointDeletionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointModificationEdit;

/**
 * Outil de dessin de surface polygonale.
 */

public class PolygonalSurfaceDrawingTool implements Tool<PolygonalSurfacePoint> {
    
    /**
     * Point de début de déplacement.
     */
    
    private Vertex startDragPoint;
    
    /**
     * Point de fin de déplacement.
     */
    
    private Vertex endDragPoint = null;
    
    private Point lastDragPoint;
    
    public PolygonalSurfaceDrawingTool() {
        startDragPoint = null;
        lastDragPoint = null;
    }
    
    /**
     * This method adds a point at the click, or selects an existing point that sits exactly at the
     * (possibly snapped) location. It never creates two points at the same spot.
     */
    public void processMouseClicked(ToolContext<PolygonalSurfacePoint> toolContext) {
        // Normalement, si cette méthode est appelée c'est qu'il n'y a
        // pas un objet sous la souris, auquel cas il faut en ajouter un.
        if (toolContext.getSelectedPaintable() != null) {
            return;
        }
        Point2D location = toolContext.getPoint().getRealPoint();
        // Holding Alt bypasses grid snapping. The same rule applies everywhere snapping is used in
        // this tool.
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
        }
        for (PolygonalSurfacePoint point : ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoints()) {
            if (point.equals(location)) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(point);
                processSelection(ToolContextBuilder.builder(toolContext)
                                 .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                                 .setSelectedPaintable(point)
                                 .buildForProcessSelection());
                MainFrame.getMainFrame().updateAll();
                return;                
            }
        }
        PolygonalSurfacePoint newPolygonalSurfacePoint = new StandardPolygonalSurfacePoint(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), 
                                                                                           location.getX(), location.getY(), 0.0);
        // The point is inserted at the index that keeps the situation's points ordered by
        // abscissa. The edit is applied through doo() before it is registered, so the change is
        // immediately undoable.
        MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointAdditionEdit(newPolygonalSurfacePoint, 
                                                                                                ProjectUtils.getProject().getCurrentStage().getCurrentSituation(),
                                                                                                IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newPolygonalSurfacePoint, 
                                                                                                                                                                                                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoints())).doo());
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPolygonalSurfacePoint);
        // The property panel is replaced unconditionally so that it shows the situation that now
        // holds the new point.
        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new PolygonalSurfacePropertyPanel(ProjectUtils.getProject().getCurrentStage().getCurrentSituation())));
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseDoubleClicked(ToolContext<PolygonalSurfacePoint> toolContext) {
    }

    public void processMouseRightClicked(ToolContext<PolygonalSurfacePoint> toolContext) {
    }

    /**
     * This method has two modes. In the first, it records the start and end of a point move for
     * the preview arrow; the model is only changed on drop. In the second, it pans the work area.
     * Ctrl held over a point forces panning.
     */
    public synchronized void processMouseDragged(ToolContext<PolygonalSurfacePoint> toolContext) {
        // Si un objet est sous la souris, puisqu'on bouge la souris on
        // veut le positionner en dessous du point exact où l'on se
        // trouve. Si aucun objet n'est sous la souris (sauf si on
        // déplace la zone de travail..., voir plus loin, ou si on
        // est en train de déplacer un objet) on veut faire bouger la
        // zone de travail sans créer d'objet.
        
        if ((toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown())
            || startDragPoint != null) {
            // The start point is captured once, on the first drag event. Later events keep it even
            // if the mouse leaves the point, because the outer condition also accepts a non-null
            // startDragPoint.
            if (startDragPoint == null) {
                startDragPoint = toolContext.getSelectedPaintable();
            }
            PolygonalSurfacePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(PolygonalSurfacePoint.class)
                                                                                   .setPoint(toolContext.getCurrentPoint())
                                                                                   .setPaintInfo(toolContext.getPaintInfo())
                                                                                   .buildForGetSelectablePaintables());
            // If the cursor is over exactly one point, the arrow snaps to that point. Otherwise it
            // follows the cursor, snapped to the grid where that applies.
            if (selectablePaintables.length == 1) {
                endDragPoint = selectablePaintables[0];
            } else {
                Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                                currentLocation,
                                                                toolContext.getPaintInfo().getZoomFactor());
                }
                endDragPoint = new VertexPoint(currentLocation);
            }
            return;
        }
        // Si on est là c'est soit que l'on a déplacé la souris sur
        // une surface sans faire un drag and drop, soit que l'on est
        // en train de déplacer la surface de travail.
        if (lastDragPoint == null) {
            // The first panning step is measured from where the drag began. Each later step is
            // measured from the previous event, so the offsets accumulate without double counting.
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
        // The pixel delta is divided by the zoom to get real units. For example, 50 pixels at a
        // zoom of 100 is 0.5.
        MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                                                               (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    /**
     * The drag state is reset first so that every exit path below leaves the tool idle. A non-null
     * lastDragPoint means the gesture was a pan, so no point is moved.
     */
    public void processMouseDropped(ToolContext<PolygonalSurfacePoint> toolContext) {
        endDragPoint = null;
        startDragPoint = null;
        if (toolContext.getSelectedPaintable() == null || lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }
        lastDragPoint = null;
        PolygonalSurfacePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(PolygonalSurfacePoint.class)
                                                                               .setPoint(toolContext.getFinalPoint())
                                                                               .setPaintInfo(toolContext.getPaintInfo())
                                                                               .buildForGetSelectablePaintables());
        // Dropping onto a single point cancels the move, so a point is never placed on top of
        // another one.
        if (selectablePaintables.length == 1) {
            return;
        }
        Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
            // Si on lâche la surface polygonale sur un point et que
            // l'on est en mode snap alors on annule le drag car on ne
            // peut pas placer deux points à la même position.
            for (PolygonalSurfacePoint polygonalSurfacePoint : ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoints()) {
                if (polygonalSurfacePoint.equals(finalLocation)) {
                    return;
                }
            }
        }
        // The move goes through an undoable modification edit that is applied immediately through
        // doo().
        MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointModificationEdit(toolContext.getSelectedPaintable(), 
                                                                                                     finalLocation).doo());
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseWheelMoved(ToolContext<PolygonalSurfacePoint> toolContext) {
        // Il ne se passe pas la même chose si l'on "tourne" la
        // molette dans un sens ou dans l'autre.
        if (toolContext.getWheelRotation() < 0) {
            // Si on tourne "vers le haut", on fait un zoom à l'endroit même où se trouve la souris.
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        } else {
            // Si on tourne "vers le bas", on dézoom mais à partir du centre de la zone de travail.
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();          
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0/Math.pow(1.1, toolContext.getWheelRotation()), 
                                                               new Point(panelDimension.width/2, panelDimension.height/2));
        }
        // Si l'on est en train de faire un drag and drop il faut faire bouger l'extrémité du vecteur.
        if (startDragPoint != null) {
            PolygonalSurfacePoint[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(PolygonalSurfacePoint.class)
                                                                                   .setPoint(toolContext.getPoint())
                                                                                   .setPaintInfo(toolContext.getPaintInfo())
                                                                                   .buildForGetSelectablePaintables());
            if (selectablePaintables.length == 1) {
                endDragPoint = selectablePaintables[0];
            } else {
                Point2D currentLocation = toolContext.getPoint().getRealPoint();
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                                currentLocation,
                                                                toolContext.getPaintInfo().getZoomFactor());
                }
                endDragPoint = new VertexPoint(currentLocation);
            }
        }
    }

    public boolean processKeyEvent(ToolContext<PolygonalSurfacePoint> toolContext) {
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }
        // Si l'on appuie sur la touche DELETE ou BACKSPACE alors on
        // supprime le point sélectionné.
        if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
             && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0) { // Juste la touche suppr sans modifiers
            if (toolContext.getSelectedPaintable() != null) {
                PolygonalSurfacePoint polygonalSurfacePoint = toolContext.getSelectedPaintable();
                MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointDeletionEdit(polygonalSurfacePoint, ProjectUtils.getProject().getCurrentStage().getCurrentSituation()).doo());
                MainFrame.getMainFrame().updateAll();
                // The event is consumed and true is returned so that no other handler also acts on
                // the same key.
                toolContext.getKeyEvent().consume();
                return true;
            }            
        }
        return false;
    }

    public void processSelection(ToolContext<PolygonalSurfacePoint> toolContext) {
        // The selection is forwarded only when the polygonal surface panel is the one being shown.
        if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof PolygonalSurfacePropertyPanel)) {
            return;
        }
        ((PolygonalSurfacePropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedPolygonalSurfacePoint(toolContext.getSelectedPaintable());
    }

    public PolygonalSurfacePoint[] getSelectablePaintables(ToolContext<PolygonalSurfacePoint> toolContext) {
        // Si on clique sur le paintable actuellement sélectionné, alors on ne le désélectionne PAS (bug de comportement).
        if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            return new PolygonalSurfacePoint[] { toolContext.getPreviouslySelectedPaintable() };
        }
        List2<PolygonalSurfacePoint> polygonalSurfacePoints = new SmartList<PolygonalSurfacePoint>();
        for (PolygonalSurfacePoint polygonalSurfacePoint : ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoints()) {
            if (polygonalSurfacePoint.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                polygonalSurfacePoints.add(polygonalSurfacePoint);
            }
        }
        // The result can be empty or can hold several overlapping points. Callers treat only a
        // length of exactly 1 as a hit.
        return polygonalSurfacePoints.toArray(new PolygonalSurfacePoint[polygonalSurfacePoints.size()]);
    }

    /**
     * @return Vrai si le paintable est un point de surface polygonale.
     */
    
    public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof PolygonalSurfacePoint;
    }

    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Before the main frame exists, selection updates by default. With Ctrl held, the
        // selection is kept so that the drag pans the view.
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }
        if (MainFrame.getMainFrame().isCtrlDown()) {
            return false;
        }
        return true;
    }

    /**
     * Dessine la position de la souris, l'aperçu du prochain point ou le vecteur de déplacement.
     */
    
    public void paint(ToolContext<PolygonalSurfacePoint> toolContext) {
        // Peindre la position de la souris à fort zoom
        // (ça fait un peu d'aide).
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        // The mouse marker is drawn only when the zoom factor exceeds 2000, since 0.001 times the
        // zoom must be above 2. Below that it would only add clutter.
        if ( 0.001*toolContext.getPaintInfo().getZoomFactor() > 2 && mousePosition != null) {
            toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
            Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
            Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition,
                                                                  toolContext.getPaintInfo().getCurrentAffineTransform(),
                                                                  panelDimensions.width, panelDimensions.height);
            // Y is negated because the drawing space has y pointing down while real coordinates
            // have y pointing up. Every shape in this method follows the same convention.
            toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX()-0.0119*0.1, -realCoordinates.getY()-0.0119*0.1, 
                                                                0.0119*0.2, 0.0119*0.2));
        }
        // On peint le vecteur si l'on est en drag and drop...
        if (startDragPoint == null) {
            // Si on n'est pas en drag and drop, on peint un vecteur jusqu'à la prochaine éventuelle modif.
            if (mousePosition == null) {
                return;
            }
            // The stage and the situation are checked for null only here, because paint can run
            // before a project is fully set up.
            if (ProjectUtils.getProject().getCurrentStage() == null) {
                return;
            }
            if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) {
                return;
            }
            if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePointCount() == 0) {
                return;
            }
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            Point2D location = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimension.width, panelDimension.height);
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                // The preview snaps with getSnappedPointWithXMinMax, while the click handler uses
                // getSnappedPoint. The previewed position can therefore differ from where a click
                // would actually place the point.
                location = ToolUtils.getSnappedPointWithXMinMax(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
            }
            // Si la souris est sur un point existant, on le sélectionne.
            for (PolygonalSurfacePoint polygonalSurfacePoint : ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoints()) {
              
                // Hovering exactly over an existing point selects it and refreshes the frame
                // during paint. Selection can therefore change without any click.
                if (polygonalSurfacePoint.equals(location)) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(polygonalSurfacePoint);
                    processSelection(ToolContextBuilder.builder(toolContext)
                                     .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                                     .setSelectedPaintable(polygonalSurfacePoint)
                                     .buildForProcessSelection());
                    MainFrame.getMainFrame().updateAll();
                    return;
                }
            }
            // This is a preview point only and is never added to the situation. It is built just
            // so the insertion index can be computed the same way a click would compute it.
            PolygonalSurfacePoint newPolygonalSurfacePoint = new StandardPolygonalSurfacePoint(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), 
                                                                                               location.getX(), location.getY(), 0.0);
            int index = IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newPolygonalSurfacePoint,
                                                                                               ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoints());
            toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f,
                                                                     BasicStroke.CAP_BUTT,
                                                                     BasicStroke.JOIN_BEVEL,
                                                                     10.0f, new float[] { 6.0f, 6.0f }, 0.0f, true,
                                                                     toolContext.getPaintInfo()));
            toolContext.getGraphics2D().setColor(Color.GRAY);
            // On dessine un début de vecteur à partir de la souris vers le point précédent si ce n'est pas le point d'abscisse minimale.
            if (index > 0) {
                PolygonalSurfacePoint previousPoint = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoint(index-1);
                toolContext.getGraphics2D().draw(new Line2D.Double(location.getX(), -location.getY(),
                                                                   previousPoint.getX(), -previousPoint.getY()));                
            }
            // On dessine un début de vecteur à partir de la souris vers le point suivant si ce n'est pas le point d'abscisse maximale.
            if (index < ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePointCount()) {
                PolygonalSurfacePoint nextPoint = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getPolygonalSurfacePoint(index);
                toolContext.getGraphics2D().draw(new Line2D.Double(location.getX(), -location.getY(),
                                                                   nextPoint.getX(), -nextPoint.getY()));
            }
            return;
        }
        // On dessine le vecteur.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.BLACK);
        // D'abord la ligne principale.
        toolContext.getGraphics2D().draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(),
                                                           endDragPoint.getX(), -endDragPoint.getY()));
        // Angle of the start point seen from the end point, so the arrowhead strokes drawn below
        // point back along the shaft rather than away from it.
        double absoluteAngle = Tools.getAbsoluteAngle(endDragPoint.getPoint2D(), startDragPoint.getPoint2D());
        double distance = startDragPoint.distance(endDragPoint.getPoint2D());
        // The arrowhead length follows the drag length but is capped at 20 screen pixels whatever
        // the zoom: at a zoom factor of 100 the cap is 50/100/2.5 = 0.2 real units. A zero-length
        // drag gives a zero-size arrowhead.
        distance = Tools.restrict(distance, 0.0, 50.0/toolContext.getPaintInfo().getZoomFactor()/2.5);
        // Ensuite la flèche : deux lignes à +30 et -30 degrés.
        toolContext.getGraphics2D().draw(new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(),
                                                           endDragPoint.getX() + distance/3.0*Math.cos(absoluteAngle + Math.PI/6),                                                                    
                                                           -endDragPoint.getY() - distance/3.0*Math.sin(absoluteAngle + Math.PI/6)));
        toolContext.getGraphics2D().draw(new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(),
                                                           endDragPoint.getX() + distance/3.0*Math.cos(absoluteAngle - Math.PI/6),                                                                    
                                                           -endDragPoint.getY() - distance/3.0*Math.sin(absoluteAngle - Math.PI/6)));
    }

    public BufferedImage getCursorImage(ToolContext<PolygonalSurfacePoint> toolContext) { 
        // Si l'on n'est pas en train de déplacer la zone de travail...
        if (lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())
            || startDragPoint != null) {
            // On teste si l'on est sur un paintable de l'ajout de surface polygonale.
            PolygonalSurfacePoint[] paintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
            // Si c'est le cas...
            if (paintables.length == 1) {
                // On le signale à l'utilisateur en changeant le curseur...
                return Image.getImage("move_cursor.png", "polygonal_surface_point_layered_cursor.png");
            }
            // Si l'on est à l'intérieur de plusieurs paintables...
            if (paintables.length >= 2) {
                // On les signale à l'utilisateur en changeant le curseur...
                return Image.getImage("move_cursor.png", "polygonal_surface_points_layered_cursor.png");
            }
            // Si l'on est pas à l'intérieur d'un paintable mais que l'on est en mode snap...
            if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                // On calcul le snap en question pour savoir s'il l'on
                // est proche de lignes de la grille.
                boolean[] nearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
                                                                     toolContext.getPoint().getRealPoint(),
                                                                     toolContext.getPaintInfo().getZoomFactor());
                // nearTheGrid[0] selects the horizontal overlay and nearTheGrid[1] the vertical
                // one; both together give the full grid overlay.
                if (nearTheGrid[0]) {
                    if (nearTheGrid[1]) {
                        return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
                                              "grid_layered_cursor.png");                        
                    } else {
                        return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
                                              "horizontal_grid_layered_cursor.png");
                    }
                } else if (nearTheGrid[1]) {
                    return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png",
                                          "vertical_grid_layered_cursor.png");                
                } else {
                    return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
                }

            } else {
                return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
            }
        }
        // This cursor is reached while panning, or when Ctrl is held with no point drag in
        // progress.
        return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    public ImageIcon getIcon() {
        return Image.getIcon("draw_polygonal_surface_icon.png");
    }

    public String getTooltip() {
        return Resource.getLabel("outil_dessin_surface_polygonale_tip");
    }

    public void load() {
    }

    public void unload() {
    }
 
    public String getHelpString() {
        return "";
    }

    /**
     * Any two instances count as the same tool, because the only state they hold is transient drag
     * state.
     */
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof PolygonalSurfaceDrawingTool;
    }

}
