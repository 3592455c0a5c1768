/*
 * Draws a project point, depending on whether a stage situation is active and whether a thumbnail
 * is being drawn. Outside any stage situation it draws a small marker dot and, when point names
 * are shown, a name label with a glow. During a stage situation, or in thumbnails, nothing is
 * drawn for the point itself. Model y values are negated throughout, so upward model coordinates
 * map to downward screen coordinates. Every on-screen size is divided by the zoom factor.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.Point;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class PointPainter extends AbstractPainter<Point> {
    public PointPainter(Point paintable) { super(paintable); }


    @Override public void paint(Graphics2D g2, PaintInfo paintInfo) {
        // Points that report they should not be painted produce no output at all, not even the
        // font change below.
        if (!paintable.shouldActuallyPaint()) return;

        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();
        // Uses identity, so only this exact point instance counts as selected.
        boolean selected = paintInfo.getSelectedPaintable() == paintable;

        // The tiny dot
        if ((paintable.getProject().getCurrentStage() == null || paintable.getProject().getCurrentStage().getCurrentSituation() == null) && !thumbnailDrawing) {
            if (selected) {
                // The dashed red ring marks the selection and is drawn around the layered dot that
                // follows.
                g2.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[] { 3f, 2.4f }, 0, true, paintInfo));

                g2.setPaint(Color.RED);
                // At zoomFactor 2 this ring is 6 units across, centred on (x, -y).
                g2.draw(new Ellipse2D.Double(paintable.getX() - 6/zoomFactor, -paintable.getY() - 6/zoomFactor, 12/zoomFactor, 12/zoomFactor));

                g2.setPaint(Color.BLACK);
                // A 7-unit black disc under a 5-unit red disc leaves a 1-unit black rim around the
                // red centre.
                g2.fill(new Ellipse2D.Double(paintable.getX() - 3.5/zoomFactor, -paintable.getY() - 3.5/zoomFactor, 7/zoomFactor, 7/zoomFactor));
                g2.setPaint(Color.RED);
                g2.fill(new Ellipse2D.Double(paintable.getX() - 2.5/zoomFactor, -paintable.getY() - 2.5/zoomFactor, 5/zoomFactor, 5/zoomFactor));
            }
            else {
                // Simple black/blue dot (unselected)
                g2.setPaint(Color.BLACK);
                g2.fill(new Ellipse2D.Double(paintable.getX() - 2.5/zoomFactor, -paintable.getY() - 2.5/zoomFactor, 5/zoomFactor, 5/zoomFactor));
                g2.setPaint(Color.BLUE);
                // Same layering as the selected dot: a 3-unit blue centre inside a 5-unit black
                // disc.
                g2.fill(new Ellipse2D.Double(paintable.getX() - 1.5/zoomFactor, -paintable.getY() - 1.5/zoomFactor, 3/zoomFactor, 3/zoomFactor));
            }
        }

        // The name glowing in a bit of yellow light
        g2.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(7f));
        // Uses the same stage and situation test as the dot, plus the project's point-name switch.
        if ((paintable.getProject().getCurrentStage() == null || paintable.getProject().getCurrentStage().getCurrentSituation() == null) && paintable.getProject().getShowPointNames() && !thumbnailDrawing) {
            // The label centre sits 10 units, divided by zoom, from the point along the best
            // angle; the sine term is subtracted because y is flipped.
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(), paintable.getX() + 10 * Math.cos(paintable.getCurrentBestAbsoluteAngle()) / zoomFactor, -paintable.getY() - 10 * Math.sin(paintable.getCurrentBestAbsoluteAngle()) / zoomFactor, NewAnchorLocation.BOTH_AXES_CENTERED, g2.getFont());
            // Every prepareGraphics2D call is paired with the restoreGraphics2D below, so later
            // painting gets the graphics state back.
            fontShape.prepareGraphics2D(g2, zoomFactor);

            g2.setPaint(GLOW_COLOR);
            g2.setStroke(new BasicStroke(3f));
            // Stroking the outline 3 wide before filling gives a halo behind the glyphs; reversing
            // the two steps would cover the letters.
            fontShape.draw(g2);
            g2.setPaint(selected ? Color.RED : Color.BLACK);
            fontShape.fill(g2);

            fontShape.restoreGraphics2D(g2);
        }
    }

    /**
     * Halo colour used only behind point names.
     */
    private static final Color GLOW_COLOR = new Color(255, 213, 98);
}
