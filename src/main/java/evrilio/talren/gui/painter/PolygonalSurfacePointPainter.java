/*
 * Draws a polygonal surface point as a ring around its position, plus a small dot at every
 * location in its movement. Selection turns the dots and the ring red and adds a dashed outer
 * ring. Sizes are divided by the zoom factor and model y is negated, as in the other point
 * painters.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class PolygonalSurfacePointPainter extends AbstractPainter<ReadOnlyPolygonalSurfacePoint> {
    public PolygonalSurfacePointPainter(ReadOnlyPolygonalSurfacePoint paintable) { super(paintable); }

    @Override public void paint(Graphics2D g2, PaintInfo paintInfo) {
        double zoomFactor = paintInfo.getZoomFactor();
        // Identity comparison: only this exact instance is treated as selected.
        boolean selected = paintInfo.getSelectedPaintable() == paintable;

        if (selected) {
            g2.setColor(Color.RED);
            // Each movement location gets a 2-unit dot, divided by zoom; at zoomFactor 4 its
            // radius is 0.25.
            for (Point2D nextLocation : paintable.getMovement().getAllLocations())
                g2.fill(new Ellipse2D.Double(nextLocation.getX() - 1/zoomFactor, -nextLocation.getY() - 1/zoomFactor, 2/zoomFactor, 2/zoomFactor));

            // The dashed 16-unit outer ring is drawn only when selected, around the solid 10-unit
            // ring below.
            g2.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[] { 3, 2.4f }, 0, true, paintInfo));
            g2.draw(new Ellipse2D.Double(paintable.getX() - 8/zoomFactor, -paintable.getY() - 8/zoomFactor, 16/zoomFactor, 16/zoomFactor));

            g2.setStroke(new AdaptiveStroke(1.8f, paintInfo));
            g2.draw(new Ellipse2D.Double(paintable.getX() - 5/zoomFactor, -paintable.getY() - 5/zoomFactor, 10/zoomFactor, 10/zoomFactor));
        }
        else {
            // Unselected dots are black; only the ring uses the cyan-based colour set after them.
            g2.setColor(Color.BLACK);
            for (Point2D nextLocation : paintable.getMovement().getAllLocations())
                g2.fill(new Ellipse2D.Double(nextLocation.getX() - 1/zoomFactor, -nextLocation.getY() - 1/zoomFactor, 2/zoomFactor, 2/zoomFactor));

            g2.setStroke(new AdaptiveStroke(1.8f, paintInfo));
            g2.setColor(POLYGONAL_SURFACE_POINT_COLOR);
            g2.draw(new Ellipse2D.Double(paintable.getX() - 5/zoomFactor, -paintable.getY() - 5/zoomFactor, 10/zoomFactor, 10/zoomFactor));
        }
    }


    /**
     * Cyan adjusted by -0.2 with the project's colour helper, used for the unselected ring.
     */
    private static final Color POLYGONAL_SURFACE_POINT_COLOR = Tools.darkenOrLightenColor(Color.CYAN, -0.2f);
}
