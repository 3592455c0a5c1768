package evrilio.talren.business;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Utilitaires pour les moments
 */
public final class MomentUtils {
    
    // special polar coordinates (used in getSelectionBounds method)
    private static final double ARC_DISTANCE = 25;
    /**
     * Arc2D angles are in degrees. The arc runs from -230 to +50 degrees, which leaves an
     * 80-degree gap in the selection ring.
     */
    private static final double ARC_START_ANGLE = -230;
    private static final double ARC_EXTENT_ANGLE = 280;
    
    private MomentUtils() {
    }

    /**
     * Generate the nextGeneratedName that will be used for the next moment
     * @return nextGeneratedName the name of the next moment
     */
    public static String generateNextMomentName() {
        return generateNextMomentName(ProjectUtils.getProject());
    }
    
    /**
     * Generate the nextGeneratedName that will be used for the next moment
     * @param project the project containing the moments
     * @return nextGeneratedName the name of the next moment
     */
    public static String generateNextMomentName(ReadOnlyProject project) {
        return generateNextMomentNameImpl(project, "nouveau_moment"); //$NON-NLS-1$
    }
    
    /**
     * Generate the nextGeneratedName that will be used for the next family
     * @return nextGeneratedName the name of the next family
     */
    public static String generateNextMomentFamilyName() {
        return generateNextMomentFamilyName(ProjectUtils.getProject());
    }
    
    /**
     * Generate the nextGeneratedName that will be used for the next family
     * @param project the project containing the moments
     * @return nextGeneratedName the name of the next family
     */
    public static String generateNextMomentFamilyName(ReadOnlyProject project) {
        return generateNextMomentNameImpl(project, "nouvelle_famille_moments"); //$NON-NLS-1$
    }
    
    private static String generateNextMomentNameImpl(ReadOnlyProject project, String defaultStringKey) {
        // Numbering starts at the current moment count plus one and increases until no moment has
        // that name. With 3 moments and "4" already taken, the result uses 5.
        int nameNumber = project.getLoadCount(Moment.class) + 1;
        String name = Resource.getLabel(defaultStringKey, new String[] {"%n", "" + nameNumber}); //$NON-NLS-1$
        // Only names of Moment loads are checked, so a clash with other load types is not
        // detected.
        while (momentAlreadyExists(name, project)) {
            nameNumber++;
            name = Resource.getLabel(defaultStringKey, new String[] {"%n", "" + nameNumber});
        }
        return name;
    }

    public static boolean momentAlreadyExists(String name) {
        return momentAlreadyExists(name, ProjectUtils.getProject());
    }
    
    /**
     * Check if a moment name already exist in the Moments
     * @param name the name to check
     * @param project the project containing the moments
     * @return true if a moment is already named name
     */
    public static boolean momentAlreadyExists(String name, ReadOnlyProject project) {
        for (Moment moment : project.getLoads(Moment.class)) {
            // The comparison is exact and case-sensitive.
            if (moment.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static GraphicalBounds getGraphicalBounds(CompiledMoment moment, PaintInfo paintInfo) {
        // The moment is hidden only when a current stage and situation exist and its signature is
        // disabled. The group's signature takes precedence over the moment's own signature.
        if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
            && !ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
                moment.getGroup() == null ? moment.getSignature() : moment.getGroup().getSignature())) { //TODO signature == null
            // The bounds of a disabled moment are empty, so it takes no part in fitting the view.
            return new DefaultGraphicalBounds(true);
        }
        // result is the unique point of the arrow defining a moment
        return new DefaultGraphicalBounds(moment.getPointX(), moment.getPointX(),
            moment.getPointY(), moment.getPointY());
    }
    
    /**
     * Selection zone of a moment: the stroked arc drawn around its point
     */
    public static SelectionBounds getSelectionBounds(CompiledMoment moment, PaintInfo paintInfo) {
        if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
            && !ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
                moment.getGroup() == null ? moment.getSignature() : moment.getGroup().getSignature())) { //TODO signature == null
            // A disabled moment cannot be selected.
            return new NullSelectionBounds();
        }
        double zoomFactor = paintInfo.getZoomFactor();
        Point2D head = moment.getPoint();
        // The radius is given in screen units and divided by the zoom, so the ring keeps a
        // constant size on screen. At zoom 2 the radius is 25 / 2 = 12.5 model units.
        Shape arrow = new Arc2D.Double(
                /*x      */head.getX() - (ARC_DISTANCE / zoomFactor),
                /*y      */head.getY() - (ARC_DISTANCE / zoomFactor),
                /*width  */2 * (ARC_DISTANCE / zoomFactor),
                /*height */2 * (ARC_DISTANCE / zoomFactor),
                /*start  */ARC_START_ANGLE,
                /*extent */ARC_EXTENT_ANGLE,
                /*closure*/Arc2D.OPEN);
        // The selection band is as wide as twice the snap step, centred on the arc outline.
        AdaptiveStroke stroke = new AdaptiveStroke(2 * ProjectUtils.getProject().getSnapToGeometryStep(), BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, paintInfo);
        return new ShapeSelectionBounds(stroke.createStrokedShape(arrow));
    }
    
}
