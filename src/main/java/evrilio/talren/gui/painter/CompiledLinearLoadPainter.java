/*
 * Draws one compiled linear load on the canvas as a line from its application point whose length
 * follows Q, with an arrowhead at that point, a marker dot, an optional name label and, in an XQ
 * yield-design analysis, the computed XQ value. The paint method first reads the project's current
 * stage and situation to decide whether the load is shown normally, greyed, skipped or marked as
 * XQ. It then draws the shapes in a fixed order so later ones sit on top. Sizes given in pixels
 * are divided by the zoom factor to turn them into model units.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class CompiledLinearLoadPainter extends CompiledLoadPainter<CompiledLinearLoad> {
    public CompiledLinearLoadPainter(CompiledLinearLoad compiledLinearLoad) {
        super(compiledLinearLoad);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();
        // Selection is tested by identity, so only this exact load object counts as selected, not
        // an equal copy.
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        boolean enabled;
        boolean xq = false;
        // A grouped load takes its group's signature, so enabling and the XQ lookup act on the
        // whole group.
        LoadSignature signature = paintable.getGroup() == null ? paintable.getSignature() : paintable.getGroup().getSignature();
        // A load with no signature, or no current stage, is drawn as enabled. A load disabled in
        // the stage is not drawn at all once a situation is current, and is only shown greyed
        // while no situation is current.
        if (signature == null) {
            enabled = true;
        } else if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(signature)) {
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return;
                }
                enabled = false;
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }

        // XQ colouring needs every condition: the load enabled, a current situation using a
        // yield-design calculation method, XQ parametric analysis, and this load enabled for XQ.
        // The short-circuit order also keeps each later call from running on a null stage,
        // situation or method.
        if (signature != null
                && ProjectUtils.getProject().getCurrentStage() != null
                && ProjectUtils.getProject().getCurrentStage().isLoadEnabled(signature)
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getParametricalAnalysis() == ParametricalAnalysis.XQ
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isLoadEnabledForXQ(signature)) {
            xq = true;
        }

        // The largest absolute Q among linear loads sets the scale, so that load is drawn at the
        // project's full pixel length and the others in proportion.
        double maxAbsQ = LinearLoadUtils.getMaximumAbsoluteLinearQ();

        AdaptiveStroke normalStroke;
        if (thumbnailDrawing) {
            normalStroke = new AdaptiveStroke(0.5f, paintInfo);
        } else {
            normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, paintInfo);
        }

        // Dash pattern of 9 on and 7 off, drawn over the solid line when the load is selected.
        AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[]{9, 7}, 0, true, paintInfo);


        double realQ = paintable.getQ();

        // Model Y points up and screen Y points down, so Y is negated here, and the tail subtracts
        // the sine so that angles turn counterclockwise on screen.
        Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        // Example: pixel length 50, zoom 2, Q 5 and largest Q 10 at angle 90 give 50 / 2 * 0.5 =
        // 12.5 units straight up from the base; a negative Q puts the tail on the opposite side.
        Point2D tailPoint = new Point2D.Double(basePoint.getX() + (ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor) * (realQ / maxAbsQ) * Math.cos(paintable.getAngle() * Math.PI / 180),
                basePoint.getY() - (ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor) * (realQ / maxAbsQ) * Math.sin(paintable.getAngle() * Math.PI / 180));
        g2d.setStroke(normalStroke);
        g2d.setColor(enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR);

        Line2D line = new Line2D.Double(basePoint, tailPoint);
        g2d.draw(line);

        // The dashes lie on a line of the same width, so a selected load shows the selection
        // colour with the base colour in the gaps.
        if (selected) {
            g2d.setStroke(hyphenStroke);
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.draw(line);
        }

        // A zero Q gives a zero-length line with no direction, so no arrowhead is drawn;
        // thumbnails also skip it.
        if (realQ != 0 && !thumbnailDrawing) {
            DoublePolygon triangle = new DoublePolygon();

            triangle.addPoint(basePoint);

            // The two back corners lie 10 pixels from the base, 25 degrees either side of the load
            // angle, so the tip sits on the base point and the head opens toward the tail; adding
            // 180 for a negative Q keeps it facing the flipped tail.
            double tempAngle = paintable.getAngle() - 25;
            if (realQ < 0) {
                tempAngle += 180;
            }
            triangle.addPoint(new Point2D.Double(basePoint.getX() + (10 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                    basePoint.getY() - (10 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180)
            ));


            tempAngle = paintable.getAngle() + 25;
            if (realQ < 0) {
                tempAngle += 180;
            }
            triangle.addPoint(new Point2D.Double(basePoint.getX() + (10 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                    basePoint.getY() - (10 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180)
            ));

            g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) : (enabled ? xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR));
            g2d.fill(triangle);
        }

        // Two bracket arcs around the base are centred on the load angle plus 180, and two around
        // the tail end on the load angle itself; they follow the angle only, not the sign of Q.
        if (selected) {
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{50, 2.4f}, 0.0f, true, paintInfo));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 7d / zoomFactor, basePoint.getY() - 7d / zoomFactor, 14d / zoomFactor, 14d / zoomFactor, paintable.getAngle() + 60, 240, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 11d / zoomFactor, basePoint.getY() - 11d / zoomFactor, 22d / zoomFactor, 22d / zoomFactor, paintable.getAngle() + 90, 180, Arc2D.OPEN));

            g2d.draw(new Arc2D.Double(tailPoint.getX() - 5d / zoomFactor, tailPoint.getY() - 5d / zoomFactor, 10d / zoomFactor, 10d / zoomFactor, paintable.getAngle() - 120, 240, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint.getX() - 9d / zoomFactor, tailPoint.getY() - 9d / zoomFactor, 18d / zoomFactor, 18d / zoomFactor, paintable.getAngle() - 90, 180, Arc2D.OPEN));
        }

        // The coloured disk's radius is 1 pixel smaller than the black one, leaving a black ring
        // around the application point.
        double size1 = selected ? 3.5d : 2.5d;
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(basePoint.getX() - size1 / zoomFactor, basePoint.getY() - size1 / zoomFactor, 2 * size1 / zoomFactor, 2 * size1 / zoomFactor));

        double size2 = selected ? 2.5d : 1.5d;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(basePoint.getX() - size2 / zoomFactor, basePoint.getY() - size2 / zoomFactor, 2 * size2 / zoomFactor, 2 * size2 / zoomFactor));


        // The name sits 4 pixels below the middle of the line, anchored on its left when the load
        // points rightward (positive cosine) and on its right otherwise.
        if (ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
            g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                    (basePoint.getX() + tailPoint.getX()) / 2, (basePoint.getY() + tailPoint.getY()) / 2 + 4 / zoomFactor,
                    Math.cos(paintable.getAngle() * Math.PI / 180) > 0 ? NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED, g2d.getFont()
            );
            // The prepare and restore calls must stay paired around the drawing; the outline is
            // stroked 3 wide in the glow colour before the fill to give the text a light halo.
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3.0f));
            fontShape.draw(g2d);
            g2d.setPaint(xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }

        // A null anywhere along the stage, situation and result manager chain throws
        // NullPointerException, which is treated as no result; a missing match or a NaN value
        // draws no label.
        if (xq
                && !thumbnailDrawing) {
            XQValue xqValue;
            try {
                xqValue = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXQValues().stream().filter((anXQValue) -> {
                    return anXQValue.getLoad() != null && anXQValue.getLoad().getSignature().equals(signature);
                }).findAny().orElse(null);
            } catch (NullPointerException e) {
                xqValue = null;
            }
            double value = xqValue == null ? Double.NaN : xqValue.getXQ();
            if (!Double.isNaN(value)) {
                g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
                // The XQ label goes 16 pixels below the midpoint, under the name label's 4-pixel
                // offset.
                NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape("XQ=" + GUIFactory.DECIMAL_FORMATTER_000.format(value),
                        (basePoint.getX() + tailPoint.getX()) / 2, (basePoint.getY() + tailPoint.getY()) / 2 + 16 / zoomFactor,
                        Math.cos(paintable.getAngle() * Math.PI / 180) > 0 ? NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED, g2d.getFont()
                );
                fontShape.prepareGraphics2D(g2d, zoomFactor);
                g2d.setPaint(GLOW_COLOR);
                g2d.setStroke(new BasicStroke(3.0f));
                fontShape.draw(g2d);
                g2d.setPaint(xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR);
                fontShape.fill(g2d);
                fontShape.restoreGraphics2D(g2d);
            }
        }
    }
}
