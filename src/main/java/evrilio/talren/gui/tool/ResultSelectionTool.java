package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.Centers;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.StabilityResultPropertyPanel;

/**
 * Tool to select stability results (failure surfaces) in the graphical view.
 */
@SelectionTool
public class ResultSelectionTool implements Tool<NullPaintable> {
    /** Last point visited while dragging the mouse.*/
    private Point lastDragPoint = null;

    /**
     * A click selects the lowest-factor failure surface of the computation centre under the mouse.
     * Nothing happens unless exactly one centre with a result is within reach.
     */
    @Override
    public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
        List2<ImmutablePoint> centers = new SmartList();
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        double geometryStep = ProjectUtils.getProject().getSnapToGeometryStep();
        StabilityResultManager resultManager =
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager();
        Centers centersObject = resultManager.getFMinForCenters();
        for (Center center : centersObject.getCenters()) {
            // On ignore les centres sans résultat.
            if (!Double.isNaN(center.getFMin())) {
                // On prend la distance entre le point cliqué et le centre de la maille.
                if (center.getPoint().distance(toolContext.getPoint().getRealPoint()) < geometryStep / zoomFactor) {
                    centers.add(center.getPoint());
                }
            }
        }
        if (centers.size() == 1) {
            // On a trouvé une maille de calcul.
            double fMin = centersObject.getFMinForPoint(centers.getFirst());
            FailureSurface selectedFailureSurface = null;
            for (FailureSurface failureSurface : resultManager.getFailureSurfacesForCenter(centers.getFirst())) {
                // Matching is by exact equality with the centre's minimum factor, so it works only
                // if both values come from the same computation. If no surface matches, the
                // selection is left unchanged.
                if (failureSurface.getTotalF() == fMin) {
                    selectedFailureSurface = failureSurface;
                    break;
                }
            }
            if (selectedFailureSurface == null) {
                return;
            }
            resultManager.setSelectedFailureSurface(selectedFailureSurface);
            // Aucune tranche sélectionnée.
            resultManager.setSelectedSliceIndex(-1);
            // The cast below needs the results panel, so the view switches to it first when
            // another panel is showing.
            if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof StabilityResultPropertyPanel)) {
                // On est pas sur le panel des résultats.
                // On y bascule donc.
                MenuPanel.goToResultsAction(ProjectUtils.getProject().getCurrentStage().getCurrentSituation());
            }
            ((StabilityResultPropertyPanel) MainFrame.getMainFrame()
                    .getPropertyPanel()).setSelectedFailureSurface(resultManager.getFailureSurfaces()
                            .indexOf2(selectedFailureSurface));
            MainFrame.getMainFrame().updateAll();
        }
    }

    /**
     * Double click zooms by 2 centred on the clicked point.
     */
    @Override
    public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {
        // On zoome d'un facteur 2.
        MainFrame.getMainFrame().getGraphicalPanel().scale(2d, toolContext.getPoint().getComponentPoint());
    }

    @Override
    public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
        // On n'a rien à faire
    }

    /**
     * Same panning as a drag: the mouse delta in pixels divided by the zoom gives the view
     * translation in real units.
     */
    @Override
    public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
        // On récupère le dernier point à partir duquel on a bougé.
        if (lastDragPoint == null) {
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
        // Translation.
        MainFrame.getMainFrame().getGraphicalPanel().translate(
                (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext
                        .getPaintInfo().getZoomFactor(),
                (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext
                        .getPaintInfo().getZoomFactor());
        // On enregistre le point courant.
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    @Override
    public void processMouseDropped(ToolContext<NullPaintable> toolContext) {
        lastDragPoint = null;
    }

    @Override
    public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
        if (toolContext.getWheelRotation() < 0) {
            // La molette est vers le haut, on zoome.
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                    toolContext.getPoint().getComponentPoint());
        } else {
            // La molette est vers le bas, on dézoome.
            Dimension d = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
                    new Point(d.width / 2, d.height / 2));
        }
    }

    @Override
    public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
        // rien
        return false;
    }

    @Override
    public void processSelection(ToolContext<NullPaintable> toolContext) {
        // rien
    }

    /**
     * This tool never selects paintables; clicks are handled entirely through processMouseClicked.
     */
    @Override
    public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {
        // rien: on ne "sélectionne" rien puisqu'on joue uniquement avec les résultats.
        return new NullPaintable[0];
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        return false;
    }

    @Override
    public void paint(ToolContext<NullPaintable> toolContext) {
        // rien: on ne veut rien afficher.
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    @Override
    public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
        if ((lastDragPoint != null) || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
            // Une grosse croix à 4 branches.
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        } else {
            // On simule un clic à l'emplacement du curseur.
            List2<ImmutablePoint> centers = new SmartList();
            double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
            double geometryStep = ProjectUtils.getProject().getSnapToGeometryStep();
            // Called for every cursor update even when no stage, situation or result exists, so
            // any failure falls back to the plain cursor instead of propagating.
            try {
                StabilityResultManager resultManager = ProjectUtils.getProject().getCurrentStage().getCurrentSituation()
                        .getStabilityResultManager();
                Centers centersObject = resultManager.getFMinForCenters();
                for (Center center : centersObject.getCenters()) {
                    // On ignore les centres sans résultat.
                    if (!Double.isNaN(center.getFMin())) {
                        // On prend la distance entre le point cliqué et le centre de la maille.
                        if (center.getPoint().distance(toolContext.getPoint().getRealPoint()) < geometryStep / zoomFactor) {
                            centers.add(center.getPoint());
                        }
                    }
                }
                // The cursor tells the user beforehand whether a click will select: only a single
                // centre is acted on by processMouseClicked, and two or more show a different
                // overlay but do nothing on click.
                if (centers.size() == 1) {
                    // Un seul centre sous la souris.
                    return Image.getImage("select_cursor.png", "failure_surface_layered_cursor.png");
                } else if (centers.size() >= 2) {
                    // Plusieurs centres sous la souris.
                    return Image.getImage("select_cursor.png", "failure_surfaces_layered_cursor.png");
                }
            } catch (Exception e) {
                // En cas d'erreur, curseur par défaut.
            }
            // Sinon rien.
            return Image.getImage("select_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon(new String[] { "select_result_icon.png" });
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_selection_resultats_tip");
    }

    @Override
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof ResultSelectionTool;
    }

    @Override
    public void load() {
        // rien
    }

    @Override
    public void unload() {
        // rien
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
