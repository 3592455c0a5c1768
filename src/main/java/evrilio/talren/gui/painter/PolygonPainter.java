/*
 * Paints soil polygons and, in a separate pass, their name labels, using the project's current
 * stage to decide visibility and colouring. Each fill comes from the soil layer assigned to the
 * polygon, taken from the project when no stage exists and from the stage otherwise. The fill is a
 * colour, a pattern or clear, depending on the project paint mode. Polygons with no layer are
 * drawn as substratum. A selected polygon also gets a red hatched inset with a red outline. Labels
 * fade in as the polygon grows wider on screen.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

import evrilio.common.Hatching;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Tools;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class PolygonPainter extends AbstractPainter<ReadOnlyPolygon> {
    public PolygonPainter(ReadOnlyPolygon paintable) { super(paintable); }

    @Override public void paint(Graphics2D g2, PaintInfo paintInfo) {
        // Skip polygons disabled in the current stage's situation
        if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null && !ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) return;

        // Calculate the shape of the zone to be painted
        Shape zone = paintable.getReversedPolygonAreaAsShape();

        // Set the polygon's zone fill coloration
        Paint zoneColoration; PaintMode paintMode = ProjectUtils.getProject().getPaintMode();
        if (ProjectUtils.getProject().getCurrentStage() == null) {
            // No stage: the layer assignment comes from the project itself.
            SoilLayer affectedSoilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(paintable);
            if (affectedSoilLayer != null) {
                // COLORS uses the layer colour at alpha 180; PATTERNS tiles the layer's pattern
                // image; any other mode leaves the zone transparent white.
                if (paintMode == PaintMode.COLORS) zoneColoration = Tools.getAlphaizedColor(affectedSoilLayer.getColor(), PAINT_ALPHA_VALUE);
                else if (paintMode == PaintMode.PATTERNS) zoneColoration = new PatternPaint(affectedSoilLayer.getPattern());
                else zoneColoration = TRANSPARENT_WHITE;
            } else zoneColoration = ProjectPainter.SUBSTRATUM_PAINT1;
        }
        else if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) {
            // Stage present and polygon enabled: the stage's own layer assignment takes over from
            // the project's.
            SoilLayer affectedSoilLayer = ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(paintable);
            if (affectedSoilLayer != null) {
                if (paintMode == PaintMode.COLORS) zoneColoration = Tools.getAlphaizedColor(affectedSoilLayer.getColor(), PAINT_ALPHA_VALUE);
                else if (paintMode == PaintMode.PATTERNS) zoneColoration = new PatternPaint(affectedSoilLayer.getPattern());
                else zoneColoration = TRANSPARENT_WHITE;
            } else zoneColoration = ProjectPainter.SUBSTRATUM_PAINT1;
        }
        else zoneColoration = TRANSPARENT_WHITE;

        g2.setPaint(zoneColoration);
        g2.fill(zone);

        // An identity test is enough because the constant itself was assigned above; the second
        // fill overlays the substratum's second paint on the first.
        if (zoneColoration == ProjectPainter.SUBSTRATUM_PAINT1) {
            g2.setPaint(ProjectPainter.SUBSTRATUM_PAINT2);
            g2.fill(zone);
        }

        // Draw the "selected" kind of borders
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        if (selected) {
            g2.setPaint(new Hatching(paintInfo.getPaintZoneDimensions(), TRANSPARENT_WHITE, TRANSLUCENT_RED, false));
            // Subtracting the stroked outline, stroked at twice the snap step, leaves an inset
            // region so the hatching and red border sit inside the polygon edge.
            SecureArea svz = new SecureArea(zone);
            svz.subtract(new SecureArea(new AdaptiveStroke(ProjectUtils.getProject().getSnapToGeometryStep() * 2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, paintInfo).createStrokedShape(zone)));
            g2.fill(svz);

            // Red outline of the inset region, not of the original polygon.
            g2.setStroke(new AdaptiveStroke(1.5f, BasicStroke.JOIN_MITER, BasicStroke.CAP_SQUARE, paintInfo));
            g2.setPaint(Color.RED);
            g2.draw(svz);
        }
    }


    /**
     * Draws the label for this polygon: the soil layer name, or the substratum label when no layer
     * is assigned. The label is centred on the polygon's calculated position and fades in with
     * on-screen width. Unlike paint, a stage with no situation already hides disabled polygons
     * here.
     */
    public void paintNames(Graphics2D g2, PaintInfo paintInfo) {
        // Skip polygons disabled in the current stage
        if (ProjectUtils.getProject().getCurrentStage() != null && !ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) return;

        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();

        // Calculate the text for the polygon (its "name")
        String name; g2.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
        if (ProjectUtils.getProject().getCurrentStage() == null) {
            SoilLayer affectedSoilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(paintable);
            if (affectedSoilLayer == null) name = Resource.getLabel("substratum");
            else name = affectedSoilLayer.getName();
        }
        else if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) {
            SoilLayer affectedSoilLayer = ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(paintable);
            if (affectedSoilLayer == null) name = Resource.getLabel("substratum");
            else name = affectedSoilLayer.getName();
        }
        else name = null;

        // Draw the polygon name ("soil name") if Polygon Name Visibility has been set to ON (=true)...
        if (ProjectUtils.getProject().getShowPolygonNames()) {
            // Calculate the horizontal extent of the polygon
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            // Only segment endpoints are scanned. With no segments, min stays at MAX_VALUE, the
            // width comes out negative, and no label is drawn for a positive zoom.
            for (Segment s : paintable.getSegments()) {
                if (s.getPoint1().getX() < min) min = s.getPoint1().getX();
                if (s.getPoint1().getX() > max) max = s.getPoint1().getX();
                if (s.getPoint2().getX() < min) min = s.getPoint2().getX();
                if (s.getPoint2().getX() > max) max = s.getPoint2().getX();
            }
            // Converts the model width to screen pixels: a width of 25 at zoomFactor 2 gives 50.
            double polyWidth = (max - min) * zoomFactor;

            // Calculate the opacity of the text, based on the polygon width as rendered onscreen
            if (polyWidth >= 20) {
                int opacityValue;
                if (polyWidth >= 80) opacityValue = 255;
                else opacityValue = (int)(255 * (polyWidth - 20) / 60);

                // Thumbnails never show polygon names, though the extent and opacity are still
                // computed.
                if (!thumbnailDrawing) {
                    // Draw the name
                    NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(name, paintable.getCurrentCalculatedX(), -paintable.getCurrentCalculatedY(), NewAnchorLocation.BOTH_AXES_CENTERED, g2.getFont());
                    fontShape.prepareGraphics2D(g2, zoomFactor);

                    g2.setPaint(Tools.getAlphaizedColor(GLOW_COLOR, opacityValue));
                    g2.setStroke(new BasicStroke(3f));
                    // Draws the glow halo first, then the red or black fill on top, both at the
                    // faded opacity.
                    fontShape.draw(g2);
                    g2.setPaint(Tools.getAlphaizedColor(selected ? Color.RED : Color.BLACK, opacityValue));
                    fontShape.fill(g2);

                    fontShape.restoreGraphics2D(g2);
                }
            }
        }
    }


    /**
     * Fully transparent white, used as the clear fill.
     */
    public static final Color TRANSPARENT_WHITE = Tools.getAlphaizedColor(Color.WHITE);
    /**
     * Alpha out of 255 applied to soil layer colours in COLORS mode.
     */
    public static final int PAINT_ALPHA_VALUE = 180;

    /**
     * Red at alpha 150 for the selection hatching.
     */
    private static final Color TRANSLUCENT_RED = Tools.getAlphaizedColor(Color.RED, 150);
    /**
     * Halo colour behind polygon names, distinct from the point-name glow.
     */
    private static final Color GLOW_COLOR = new Color(241, 183, 204);
}
